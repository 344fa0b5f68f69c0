package com.lornedor.banking.core.configuration.feature;

import android.text.TextUtils;

import com.lornedor.foundation.common.configuration.feature.FeatureFlags;

import java.util.HashMap;

/**
 * Keys are feature identifier strings and values are FEATURE_STATE. Any flag absent from the map
 * counts as enabled.
 */
public class FeatureFlagsImplementation implements FeatureFlags {
    private HashMap flags;
    public enum FEATURE_STATE {
        ACTIVE, HIDDEN, BLOCKED
    }

    public enum FEATURE_IDENTIFIERS {
        FEATURE_FUTURE_PAYMENTS("feature_future_payments"),
        FEATURE_PAYMENTS("feature_payments"),
        FEATURE_MESSAGE("feature_message"),
        FEATURE_CARDS("feature_cards"),
        FEATURE_ONBOARDING("feature_onboarding"),
        FEATURE_CHANGE_PASSWORD("feature_change_password"),
        FEATURE_RESET_PASSWORD("feature_reset_password"),
        FEATURE_ORDER_PHYSICAL_CARD("feature_order_physical_card"),
        FEATURE_BENEFICIARIES("feature_beneficiaries"),
        FEATURE_ATM_LOCATOR("feature_atm_locator");

        private final String identifier;

        private FEATURE_IDENTIFIERS(String identifier) {
            this.identifier = identifier;
        }

        public String getIdentifier() {
            return identifier;
        }
    }

    /**
     * Build from a map of features. Feature Flag facility is thus setup for use.
     * @param features map of <FEATURE_IDENTIFIERS identifier, FEATURE_STATE state> describing the product's features and their current state.
     */
    public FeatureFlagsImplementation(HashMap features) {
        this.flags = features;
    }

    /**
     * Returns an instance of a {@link FeatureFlagsImplementation}
     * @param scenarioToUseForTestsAndDebug if environment equals mockEnvironment, this scenario will be used
     * @param features features configuration to use, or null for all features active
     * @param environment name of the tech environment
     * @param mockEnvironment name of the mockEnvironment
     * @return a {@link FeatureFlagsMock} for the mock environment, otherwise a {@link FeatureFlagsImplementation}
     */
    public static FeatureFlagsImplementation create(final FeatureFlagsMock.SCENARIO scenarioToUseForTestsAndDebug, final HashMap features, final String environment, final String mockEnvironment) {
        FeatureFlagsImplementation featureFlags;

        // The environment match ignores case. A null environment throws, and the mock ignores
        // features.
        if(environment.compareToIgnoreCase(mockEnvironment) == 0) {
            featureFlags = new FeatureFlagsMock(scenarioToUseForTestsAndDebug);
        } else {
            if(features == null) {
                // Null features means every known identifier starts ACTIVE.
                featureFlags = new FeatureFlagsImplementation();
            } else {
                featureFlags = new FeatureFlagsImplementation(features);
            }
        }

        return featureFlags;
    }

    /**
     * Returns the Boolean value of the feature/flag: true if the identifier is empty, unknown or ACTIVE, false otherwise.
     * @param flag the ENUM string identifier of a feature.
     * @return Returns the Boolean value of the feature
     */
    @Override
    public boolean isEnabled(String flag) {
        if (TextUtils.isEmpty(flag)) return true;
        // Unknown flags are enabled, so a new feature stays on until configured. HIDDEN and
        // BLOCKED both give false.
        if (flags.get(flag) == null) return true;
        // The value is compared with the enum constant, so a state stored as the string "ACTIVE"
        // reads as disabled.
        if (flags.get(flag).equals(FEATURE_STATE.ACTIVE)) return true;
        
        return false;
    }

    /**
     * Sets the state of a feature/flag, existing or not
     * @param flag the ENUM string identifier of a feature.
     * @param state name of a FEATURE_STATE; an unknown name falls back to ACTIVE
     */
    @Override
    public void setFlag(String flag, String state) {
        FEATURE_STATE featureState;
        // valueOf is case-sensitive. A null state throws and is caught too, so it also becomes
        // ACTIVE.
        try{
            featureState = FEATURE_STATE.valueOf(state);
        }catch (Exception e){
            featureState = FEATURE_STATE.ACTIVE;
        }
        flags.put(flag,featureState);
    }

    /**
     * Instantiates default feature flag implementation, for which all features are ACTIVE by default
     */
    protected FeatureFlagsImplementation(){
        // The map is sized to the identifier count. Keys are the identifier strings, not the enum
        // names.
        flags = new HashMap(FEATURE_IDENTIFIERS.values().length);
        FEATURE_IDENTIFIERS[] values = FEATURE_IDENTIFIERS.values();
        for (FEATURE_IDENTIFIERS value : values) {
            flags.put(value.getIdentifier(), FEATURE_STATE.ACTIVE);
        }
    }
}
