package com.lornedor.dbs.app.configuration;

import com.lornedor.foundation.uicomponents.configuration.field.FieldConfigurator;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.EmailSigninFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.EmailSignupFieldConfiguration;

/**
 * Registers field configurations for the application.
 */
public class ApplicationViewConfiguration {
    /**
     * Registers the field configurations with the field configurator.
     */
    public void registerFieldConfigurations() {
        // Registers the email sign-in and sign-up field configurations. Called before
        // ApplicationConfigurationInjector.configure.
        FieldConfigurator.register(new EmailSigninFieldConfiguration());
        FieldConfigurator.register(new EmailSignupFieldConfiguration());
    }
}
