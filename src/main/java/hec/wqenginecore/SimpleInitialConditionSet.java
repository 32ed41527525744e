/*
 * A named set of simple initial conditions that can be listed whole or for one integer subdomain,
 * or found by subdomain and constituent.
 */
package hec.wqenginecore;

import java.util.Collection;

public interface SimpleInitialConditionSet {

    String getName();

    String getDescription();

    Collection<SimpleInitialCondition> getConditions();

    Collection<SimpleInitialCondition> getConditions(int subdomain);

    SimpleInitialCondition getCondition(int subdomain, Constituent constituent);
}
