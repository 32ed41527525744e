/*
 * Copies a library option's id, name, description, options map and default, adds a group name, and
 * tracks the selection, which starts at the default option id with its display name taken from the
 * options map.
 */
package hec.rss.wq.client.wqParameters;

import hec.wqengineimpl.parameter.WQParameterOption;

class TableParameterOption extends WQParameterOption {
    private ParamOptSelection selection;
    private String groupName;
    public TableParameterOption(WQParameterOption option, String groupName) {
        super(option.getId(), option.getName(), option.getDescription(), 
                option.getOptions(), option.getDefaultOption());
        int defaultOption = option.getDefaultOption();
        String optionStr = option.getOptions().get(defaultOption);
        selection = new ParamOptSelection(defaultOption, optionStr);
        this.groupName = groupName;
    }

    public void setSelection(ParamOptSelection selection) { this.selection = selection; }
    public ParamOptSelection getSelection() { return selection; }
    public String getGroupName() { return groupName; }

}
