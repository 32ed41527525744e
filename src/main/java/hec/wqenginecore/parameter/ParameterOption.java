/*
 * Describes a choice setting whose options map integer codes to labels, with a default code and a
 * group id.
 */
package hec.wqenginecore.parameter;

import java.util.Map;

public interface ParameterOption {
  int getId();
  String getName();
  String getDescription();
  Map<Integer, String> getOptions();
  int getDefaultOption();
  int getGroupId();
}
