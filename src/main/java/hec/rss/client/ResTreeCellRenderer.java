/*
 * Renders rows of the reservoir system tree with an icon chosen by the type of the node or of its
 * user object, and falls back to the stock leaf, open or closed icon when no icon is registered. A
 * static block fills a shared map once, at class load. Element and tree node types are keyed by
 * Class object, and operation rules by class-name String. getTreeCellRendererComponent sets text,
 * colours and enabled state, then routes through getLeafIcon, getOpenIcon or getClosedIcon, which
 * all consult getIcon(Object, int). Lookups match exact classes only, so a subclass of a
 * registered type gets no icon unless it is registered itself.
 */
package hec.rss.client;

import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.DiversionDemandOpRule;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.DownstreamCntrlOpRule;
import hec.rss.model.Element;
import hec.rss.model.FirmEnergyOpRule;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.OpController;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OutletGroupElement;
import hec.rss.model.PowerGuideCurveOpRule;
import hec.rss.model.PrescribedOpRule;
import hec.rss.model.PumpOpRule;
import hec.rss.model.RateChangeElevLimitOpRule;
import hec.rss.model.RateChangeLimitOpRule;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ScheduledHydropowerOpRule;
import hec.rss.model.ScriptOpRule;
import hec.rss.model.Storage;
import hec.rss.model.StorageZone;
import hec.rss.model.SystemHydropowerOpRule;
import hec.rss.model.TandemOpRule;
import hec.rss.model.WaterQualityOpRule;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import rma.swing.RmaImage;

/**
 * ResTreeCellRenderer.java
 *
 * A subclass of DefaultTreeCellRenderer.  Sets up icons for Tree View.
 */
public class ResTreeCellRenderer extends DefaultTreeCellRenderer
{
    /**
     * Shared by every renderer instance and filled only in the static block. Keys are mixed: Class
     * objects for element and tree node types, String class names for rule types, so a lookup must
     * use the matching kind of key.
     */
    private static HashMap treeIconsByType = new HashMap();
    /**
     * Keyed by element Class and filled in the static block below.
     */
    private static HashMap ruleIconsByType = new HashMap();

    // create the static icons right away
    private static Icon reservoirIcon = RmaImage.getImageIcon("Images/rss/treeIcons/Reservoir.gif");
    /**
     * These two are kept outside the map because conditional nodes are matched by instanceof in
     * getIcon rather than by exact class. Either may be null, and then getIcon falls back to the
     * entry for the user object's class.
     */
    private static Icon ifArrowIcon = RmaImage.getImageIcon("Images/rss/treeIcons/ifArrow.gif");
    private static Icon ifBlockIcon = RmaImage.getImageIcon("Images/rss/treeIcons/ifBlock.gif");

    static
    {
        // Every registration is guarded by a null check, so an image that is not returned leaves
        // its types unregistered; getIcon then yields null and the stock icon is used.
        if (reservoirIcon != null)
        {
            // Both the model class and its tree node class are registered, because getIcon looks
            // up the node's own class first and the user object's class last.
            treeIconsByType.put(ReservoirElement.class, reservoirIcon);
            treeIconsByType.put(ReservoirElementTreeNode.class, reservoirIcon);
        }

        ImageIcon dam;
        if ((dam = RmaImage.getImageIcon("Images/rss/treeIcons/Dam.gif")) != null)
        {
            treeIconsByType.put(ReservoirDamElement.class, dam);
            treeIconsByType.put(ReservoirDamElementTreeNode.class, dam);
        }
        ImageIcon outlet;
        if ((outlet = RmaImage.getImageIcon("Images/rss/treeIcons/DivertedOutlet.gif")) != null)
        {
            treeIconsByType.put(DivertedOutletElement.class, outlet);
            treeIconsByType.put(DivertedOutletTreeNode.class, outlet);
        }
        ImageIcon uOut;
        if ((uOut = RmaImage.getImageIcon("Images/rss/treeIcons/Outlet.gif")) != null)
        {
            treeIconsByType.put(OutletElementTreeNode.class, uOut);
            treeIconsByType.put(AdjustableFlow.class, uOut);
        }
        ImageIcon outlets;
        if ((outlets = RmaImage.getImageIcon("Images/rss/treeIcons/OutletGroup.gif")) != null)
        {
            treeIconsByType.put(OutletGroupElement.class, outlets);
            treeIconsByType.put(OutletGroupElementTreeNode.class, outlets);
        }
        ImageIcon pool;
        if ((pool = RmaImage.getImageIcon("Images/rss/treeIcons/Pool.gif")) != null)
        {
            treeIconsByType.put(Storage.class, pool);
            treeIconsByType.put(PoolElementTreeNode.class, pool);
        }
        ImageIcon cOut;
        if ((cOut = RmaImage.getImageIcon("Images/rss/treeIcons/UncontrolledOutlet.gif")) != null)
        {
            // Keyed on exactly Element and ElementTreeNode. Since lookups use the exact class,
            // subclasses of Element get an image only through their own entries.
            treeIconsByType.put(Element.class, cOut);
            treeIconsByType.put(ElementTreeNode.class, cOut);
        }
        ImageIcon flow;
        if ((flow = RmaImage.getImageIcon("Images/rss/treeIcons/Function.gif")) != null)
        {
            treeIconsByType.put(FunctionTreeNode.class, flow);
            treeIconsByType.put(ReversiblePumpTreeNode.class, flow);
        }
        ImageIcon seepage;
        if ((seepage = RmaImage.getImageIcon("Images/rss/treeIcons/Seepage.gif")) != null)
        {
            treeIconsByType.put(PoolSeepageTreeNode.class, seepage);
        }
        ImageIcon tail;
        if ((tail = RmaImage.getImageIcon("Images/rss/treeIcons/Tailwater.gif")) != null)
        {
            treeIconsByType.put(TailElevTreeNode.class, tail);
        }
        // Reuses the tailwater image for forebay head loss nodes, and is skipped when that image
        // was not returned above.
        if (tail != null)
        {
            treeIconsByType.put(ForebayHeadLossTreeNode.class, tail);
        }
        ImageIcon evap;
        if ((evap = RmaImage.getImageIcon("Images/rss/treeIcons/Evap.gif")) != null)
        {
            treeIconsByType.put(PoolEvapTreeNode.class, evap);
        }
        ImageIcon pump;
        if ((pump = RmaImage.getImageIcon("Images/rss/treeIcons/Pump.gif")) != null)
        {
            treeIconsByType.put(PumpTreeNode.class, pump);
        }
        ImageIcon leakage;
        if ((leakage = RmaImage.getImageIcon("Images/rss/treeIcons/Leakage.gif")) != null)
        {
            treeIconsByType.put(DamLeakageTreeNode.class, leakage);
        }
        ImageIcon ctrl;
        if ((ctrl = RmaImage.getImageIcon("Images/rss/treeIcons/ControlDevice.gif")) != null)
        {
            treeIconsByType.put(WaterControlDeviceTreeNode.class, ctrl);
        }
        ImageIcon power;
        if ((power = RmaImage.getImageIcon("Images/rss/treeIcons/powerPlant.gif")) != null)
        {
            treeIconsByType.put(PowerPlantTreeNode.class, power);
        }
        ImageIcon tRule;
        if ((tRule = RmaImage.getImageIcon("Images/rss/treeIcons/Rule.gif")) != null)
        {
            treeIconsByType.put(OpRuleRef.class, tRule);
        }
        ImageIcon scriptRule;
        if ((scriptRule = RmaImage.getImageIcon("Images/rss/treeIcons/Script_16x16.gif")) != null)
        {
            // Rule icons are keyed by class-name String rather than Class, because OpRuleRef
            // exposes only getRuleClassName() and getIcon looks them up with that string.
            treeIconsByType.put(ScriptOpRule.class.getName(), scriptRule);
        }
        ImageIcon surchargeRule;
        if ((surchargeRule = RmaImage.getImageIcon("Images/rss/treeIcons/Induced_Surcharge_v3_16x16.gif")) != null)
        {
            treeIconsByType.put(InducedSurchargeOpRule.class.getName(), surchargeRule);
        }
        ImageIcon releaseRule;
        if ((releaseRule = RmaImage.getImageIcon("Images/rss/treeIcons/Release_Rule_v2.gif")) != null)
        {
            treeIconsByType.put(ReleaseFuncOpRule.class.getName(), releaseRule);
            treeIconsByType.put(DiversionDemandOpRule.class.getName(), releaseRule);
        }
        ImageIcon downstreamRule;
        if ((downstreamRule = RmaImage.getImageIcon("Images/rss/treeIcons/Downstream_Control_Rule_v2.gif")) != null)
        {
            treeIconsByType.put(DownstreamCntrlOpRule.class.getName(), downstreamRule);
        }
        ImageIcon pumpRule;
        // Pump.gif is loaded a second time here for the rule-name key; the node-class entry above
        // uses its own instance.
        if ((pumpRule = RmaImage.getImageIcon("Images/rss/treeIcons/Pump.gif")) != null)
        {
            treeIconsByType.put(PumpOpRule.class.getName(), pumpRule);
        }
        ImageIcon powerRule;
        if ((powerRule = RmaImage.getImageIcon("Images/rss/treeIcons/powerPlant.gif")) != null)
        {
            treeIconsByType.put(FirmEnergyOpRule.class.getName(), powerRule);
        }
        // The power-plant image loaded for FirmEnergyOpRule is shared by the two hydropower rule
        // names below.
        if (powerRule != null)
        {
            treeIconsByType.put(ScheduledHydropowerOpRule.class.getName(), powerRule);
        }
        if (powerRule != null)
        {
            treeIconsByType.put(PowerGuideCurveOpRule.class.getName(), powerRule);
        }
        ImageIcon sysPowerRule;
        if ((sysPowerRule = RmaImage.getImageIcon("Images/rss/treeIcons/System_Hydropower_v3_16x16.gif")) != null)
        {
            treeIconsByType.put(SystemHydropowerOpRule.class.getName(), sysPowerRule);
        }
        ImageIcon tandemRule;
        if ((tandemRule = RmaImage.getImageIcon("Images/rss/treeIcons/Tandem_16x16.gif")) != null)
        {
            treeIconsByType.put(TandemOpRule.class.getName(), tandemRule);
        }
        ImageIcon rateRule;
        if ((rateRule = RmaImage.getImageIcon("Images/rss/treeIcons/Flow_ROC_Drop_16x16.gif")) != null)
        {
            treeIconsByType.put(RateChangeLimitOpRule.class.getName(), rateRule);
        }
        ImageIcon rateRule2;
        if ((rateRule2 = RmaImage.getImageIcon("Images/rss/treeIcons/Elev_ROC_2.gif")) != null)
        {
            treeIconsByType.put(RateChangeElevLimitOpRule.class.getName(), rateRule2);
        }
        ImageIcon prescribedRule;
        if ((prescribedRule = RmaImage.getImageIcon("Images/rss/treeIcons/Prescribed_Release_Calendar.gif")) != null)
        {
            treeIconsByType.put(PrescribedOpRule.class.getName(), prescribedRule);
        }
        ImageIcon zoneIcon;
        if ((zoneIcon = RmaImage.getImageIcon("Images/rss/treeIcons/Zone.gif")) != null)
        {
            treeIconsByType.put(StorageZone.class, zoneIcon);
        }


        // Rule-style icons for element types go into ruleIconsByType, keyed by element Class.
        ImageIcon wRule;
        if ((wRule = RmaImage.getImageIcon("Images/rss/treeIcons/OutletGroupRule.gif")) != null)
        {
            ruleIconsByType.put(OutletGroupElement.class, wRule);
        }
        ImageIcon dRule;
        if ((dRule = RmaImage.getImageIcon("Images/rss/treeIcons/DivertedOutletRule.gif")) != null)
        {
            ruleIconsByType.put(DivertedOutletElement.class, dRule);
        }
        ImageIcon cRule;
        if ((cRule = RmaImage.getImageIcon("Images/rss/treeIcons/ControlledOutletRule.gif")) != null)
        {
            ruleIconsByType.put(Element.class, cRule);
        }
        ImageIcon rRule;
        if ((rRule = RmaImage.getImageIcon("Images/rss/treeIcons/ReservoirRule.gif")) != null)
        {
            ruleIconsByType.put(ReservoirElement.class, rRule);
        }
        ImageIcon damRule;
        if ((damRule = RmaImage.getImageIcon("Images/rss/treeIcons/DamRule.gif")) != null)
        {
            ruleIconsByType.put(ReservoirDamElement.class, damRule);
        }
        ImageIcon wqRule;
        // Unlike the entries just above, the water quality rule icon goes into treeIconsByType
        // under its class name, so OpRuleRef nodes can resolve it.
        if ((wqRule = RmaImage.getImageIcon("Images/rss/treeIcons/WQRule.png")) != null)
        {
            treeIconsByType.put(WaterQualityOpRule.class.getName(), wqRule);
        }
    }


    /**
     * Repeats the base renderer's setup, but takes the icon from getLeafIcon, getOpenIcon or
     * getClosedIcon instead of the fixed stock icons. The same component is returned for every
     * row, so each call must reset text, colour, enabled state, icon and selection.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus)
    {
        // JTree turns the value into display text, by default through its toString.
        String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
        // hasFocus and selected are fields inherited from DefaultTreeCellRenderer; its painting
        // reads them to draw the focus border and the selection background.
        this.hasFocus = hasFocus;
        setText(stringValue);
        if (sel)
        {
            setForeground(getTextSelectionColor());
        }
        else
        {
            setForeground(getTextNonSelectionColor());
        }
        // When the tree is disabled, the icon goes into the disabled-icon property, which a
        // disabled label paints in place of its normal icon.
        if (!tree.isEnabled())
        {
            setEnabled(false);

            if (leaf)
            {
                setDisabledIcon(getLeafIcon(value, row));
            }
            else if (expanded)
            {
                setDisabledIcon(getOpenIcon(value, row));
            }
            else
            {
                setDisabledIcon(getClosedIcon(value, row));
            }
        }
        else
        {
            setEnabled(true);
            if (leaf)
            {
                setIcon(getLeafIcon(value, row));
            }
            else if (expanded)
            {
                setIcon(getOpenIcon(value, row));
            }
            else
            {
                setIcon(getClosedIcon(value, row));
            }
        }
        // Copies the tree's orientation so that right-to-left trees lay out the text and icon the
        // same way.
        setComponentOrientation(tree.getComponentOrientation());
        selected = sel;
        return this;
    }


    /**
     * Returns the icon from getIcon, or the base class's leaf icon when the value is null or no
     * icon is registered. getOpenIcon and getClosedIcon differ only in that fallback, so a
     * registered icon looks the same whatever the expansion state.
     */
    Icon getLeafIcon(Object value, int row)
    {
        if (value == null)
        {
            return super.getLeafIcon();
        }
        Icon icon;
        if ((icon = getIcon(value, row)) == null)
        {
            return super.getLeafIcon();
        }
        return icon;
    }
    Icon getOpenIcon(Object value, int row)
    {
        if (value == null)
        {
            return super.getOpenIcon();
        }
        Icon icon;
        if ((icon = getIcon(value, row)) == null)
        {
            return super.getOpenIcon();
        }
        return icon;
    }


    Icon getClosedIcon(Object value, int row)
    {
        if (value == null)
        {
            return super.getClosedIcon();
        }
        Icon icon;
        if ((icon = getIcon(value, row)) == null)
        {
            return super.getClosedIcon();
        }
        return icon;
    }

    /**
     * Class based getIcon method.  Looks up the icon registered for exactly this class.
     *
     * @param cls the class to look up
     * @return the registered icon, or null if none.
     */
    Icon getIcon(Class cls)
    {
        Icon icon;

        // Exact-class lookup only: entries keyed by String class names cannot be reached here, and
        // a subclass of a registered class returns null.
        icon = (Icon) treeIconsByType.get(cls);

        return icon;
    }

    /**
     * Node based getIcon method.  Determines an appropriate icon for this tree node.  This uses the current
     * state at this node to determine an appropriate icon.
     *
     * @param node The user object node we are trying to resolve a type.
     * @param row  The current row in the tree.
     * @return an icon to represent this display information.
     */
    Icon getIcon(Object node, int row)
    {
        Icon icon;
        Object object = null;
        Class cls = node.getClass();

        // First guess is the icon registered for the node's own class, such as
        // ReservoirElementTreeNode; the user-object checks below may replace it.
        icon = (Icon) treeIconsByType.get(cls);

        // The OpController and conditional branches replace the first guess outright, even with
        // null. The OpRuleRef branch keeps the first guess when no name matches.
        if (node instanceof DefaultMutableTreeNode)
        {
            // user objects are what matter

            if ((object = ((DefaultMutableTreeNode) node).getUserObject()) instanceof OpController)
            {
                OpController rel = (OpController) object;
                // Uses the release element's function class when it has a function, and otherwise
                // the release element's own class. For example, a release element that is an
                // OutletGroupElement with no function gets the outlet group image.
                Class rcls = rel.getReleaseElement().getFunction() != null ?
                        ((Object) rel.getReleaseElement().getFunction()).getClass() : ((Object) rel.getReleaseElement()).getClass();
                icon = (Icon) treeIconsByType.get(rcls);
            }

            else if (object instanceof Conditional)
            {
                // Conditional if blocks with arrow
                icon = ifArrowIcon;
            }
            else if ((object instanceof ConditionalBlock) || (object instanceof ConditionalBlockRef))
            {
                // Conditional if blocks with square
                icon = ifBlockIcon;
            }
            else if (object instanceof OpRuleRef)
            {
                OpRuleRef ref = (OpRuleRef) object;
                // The rule's class name is the String key registered in the static block. A
                // reference whose rule class name equals ScriptOpRule's full name gets the script
                // image, while an unregistered name leaves the icon as it was.
                String key = ref.getRuleClassName();

                Icon tempIcon = (Icon) treeIconsByType.get(key);
                if (tempIcon != null)
                {
                    icon = tempIcon;
                }
            }
        }

        // if we don't have an icon yet, fall back to the icon registered
        // for the user object's own class.
        if ((icon == null) && (node instanceof DefaultMutableTreeNode))
        {
            // A tree node with no user object and no icon for its own class yields null, and the
            // caller then uses the stock icon.
            if (object == null) return null;
            // Last resort, keyed on the user object's exact class and reached only when nothing
            // else matched. For example, an OpRuleRef with an unregistered name still gets the
            // generic Rule image through the OpRuleRef entry, and a StorageZone gets the zone
            // image.
            cls = object.getClass();
            icon = (Icon) treeIconsByType.get(cls);
        }
        return icon;
    }
}
