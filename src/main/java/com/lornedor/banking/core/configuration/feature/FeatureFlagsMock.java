/*
 * Overrides the flags so that isEnabled returns true for every flag under ALL_ENABLED and false
 * under any other scenario. setFlag changes nothing, and the default map filled by the parent
 * constructor is never consulted.
 */
package com.lornedor.banking.core.configuration.feature;

/**
 * Mock class for Feature Flags.
 */

public class FeatureFlagsMock extends FeatureFlagsImplementation {

    public enum SCENARIO {
        ALL_ENABLED,
        P2P_HIDDEN_AND_SEPA_BLOCKED,
        ALL_HIDDEN,
        ALL_BLOCKED
    }

    final FeatureFlagsMock.SCENARIO scenario;

    public FeatureFlagsMock(final FeatureFlagsMock.SCENARIO scenario) {
        this.scenario = scenario;
    }

    @Override
    public boolean isEnabled(String flag) {
        return scenario == SCENARIO.ALL_ENABLED;
    }

    @Override
    public void setFlag(String flag, String state) {
        // Do nothing
    }

}
