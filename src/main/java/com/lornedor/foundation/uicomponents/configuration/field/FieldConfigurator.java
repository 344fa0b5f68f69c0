/*
 * Keeps one process-wide HashMap from type key string to FieldConfiguration, filled lazily with a
 * fixed set of built-in field configurations. Each configuration is created once, asked for its
 * getType() string, and stored under that key, so a key holds at most one configuration and a
 * later put with an equal key replaces the earlier one. The public register method first forces
 * that default fill, then adds or replaces a single configuration under its own type, and reports
 * whether an existing entry was replaced. All state lives in the static map, so registrations made
 * anywhere are shared by every caller in the process.
 */
package com.lornedor.foundation.uicomponents.configuration.field;

import com.lornedor.foundation.uicomponents.configuration.field.vanilla.AccountNameChangeConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.AccountOwnerFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.ActivationTokenFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.AddressConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.AmountConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.BICFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.BirthPlaceConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.CityConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.ConfirmableCodeSquareConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.CountryResidenceConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.EmailFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.EmailForgotPasswordFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.EmailPhoneSignInFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.FirstNameConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.LastNameConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.MultiLineSubjectConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.NickConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PINConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PINSquareBindingCodeConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PINSquareConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PasswordConfirmFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PasswordFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PasswordResetFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PasswordSigninFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PasswordSignupFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PhoneFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PlaceBirthConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.PostalCodeConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.ReceiverContactFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.ReceiverFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.ReceiverOptionalContactFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.ReportFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.SingleLineTextFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.StreetNameConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.StreetNumberConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.SubjectFieldConfiguration;
import com.lornedor.foundation.uicomponents.configuration.field.vanilla.WishPinConfiguration;

import java.util.HashMap;

/**
 * Register a collection of Field Configurations.
 */
public class FieldConfigurator {

    // Store collection of Field Configurations.
    private static HashMap configurations = null;

    // Initialize and register all basic configurations.
    private static void initialize() {
        // The null check makes the fill happen only on the first call; once the map exists, every
        // later call, including each one from register, returns without touching it, so entries
        // added by register are not reset by a second fill.
        if (configurations == null) {
            // The map is raw-typed: keys are the String returned by getType() and values are the
            // configuration objects, neither checked by the compiler.
            configurations = new HashMap();

            // create all configurations
            EmailFieldConfiguration emailFieldConfiguration = new EmailFieldConfiguration();
            // EmailForgotPasswordFieldConfiguration extends EmailFieldConfiguration but overrides
            // getType() to return emailForgotPasswordFieldType, so it gets its own entry instead
            // of replacing the emailFieldType one.
            EmailForgotPasswordFieldConfiguration emailForgotConfiguration = new EmailForgotPasswordFieldConfiguration();
            PhoneFieldConfiguration phoneFieldConfiguration = new PhoneFieldConfiguration();
            // PasswordFieldConfiguration implements FieldConfiguration directly and is keyed
            // passwordFieldType.
            PasswordFieldConfiguration passwordFieldConfiguration = new PasswordFieldConfiguration();
            // The sign-in and confirm configurations subclass PasswordFieldConfiguration and the
            // reset one subclasses PasswordSignupFieldConfiguration; each overrides getType(), so
            // the five password entries get the distinct keys passwordFieldType,
            // passwordSigninFieldType, passwordSignupFieldType, passwordResetFieldType and
            // passwordConfirmFieldType.
            PasswordSigninFieldConfiguration passwordSigninFieldConfiguration = new PasswordSigninFieldConfiguration();
            PasswordSignupFieldConfiguration passwordSignupFieldConfiguration = new PasswordSignupFieldConfiguration();
            PasswordResetFieldConfiguration passwordResetFieldConfiguration = new PasswordResetFieldConfiguration();
            PasswordConfirmFieldConfiguration passwordConfirmFieldConfiguration = new PasswordConfirmFieldConfiguration();
            // Creating the first AmountConfiguration instance loads that class, which builds its
            // static emptyCheck evaluation at that moment.
            AmountConfiguration amountFieldConfiguration = new AmountConfiguration();
            MultiLineSubjectConfiguration multiLineSubjectFieldConfiguration = new MultiLineSubjectConfiguration();
            // The PIN, PIN square, PIN square binding code and confirmable code square
            // configurations implement SecureFieldConfiguration, which adds no methods; their keys
            // are pinFieldType, pinSquareFieldType, pinSquareBindingCodeFieldType and
            // confirmableCodeSquareType.
            PINConfiguration PINFieldConfiguration = new PINConfiguration();
            // NickConfiguration also carries five static evaluations, built when this line first
            // loads the class.
            NickConfiguration nickFieldConfiguration = new NickConfiguration();
            ActivationTokenFieldConfiguration activationTokenFieldConfiguration = new ActivationTokenFieldConfiguration();
            SingleLineTextFieldConfiguration singleLineTextFieldConfiguration = new SingleLineTextFieldConfiguration();
            EmailPhoneSignInFieldConfiguration emailPhoneSigninFieldConfiguration = new EmailPhoneSignInFieldConfiguration();
            ReceiverFieldConfiguration receiverFieldConfiguration = new ReceiverFieldConfiguration();
            ReceiverContactFieldConfiguration receiverContactFieldConfiguration = new ReceiverContactFieldConfiguration();
            ReceiverOptionalContactFieldConfiguration receiverOptionalContactFieldConfiguration = new ReceiverOptionalContactFieldConfiguration();
            // FirstNameConfiguration is the parent of the last name, birth place, city and country
            // of residence configurations; each subclass overrides getType(), so all five reach
            // the same static evaluations yet occupy separate keys.
            FirstNameConfiguration firstNameFieldConfiguration = new FirstNameConfiguration();
            LastNameConfiguration lastNameFieldConfiguration = new LastNameConfiguration();
            BirthPlaceConfiguration birthPlaceConfiguration = new BirthPlaceConfiguration();
            CountryResidenceConfiguration countryResidenceFieldConfiguration = new CountryResidenceConfiguration();
            AccountOwnerFieldConfiguration accountOwnerFieldConfiguration = new AccountOwnerFieldConfiguration();
            BICFieldConfiguration bicFieldConfiguration = new BICFieldConfiguration();
            StreetNameConfiguration streetNameFieldConfiguration = new StreetNameConfiguration();
            StreetNumberConfiguration streetNumberFieldConfiguration = new StreetNumberConfiguration();
            CityConfiguration cityFieldConfiguration = new CityConfiguration();
            PostalCodeConfiguration postalCodeFieldConfiguration = new PostalCodeConfiguration();
            PINSquareConfiguration pinSquareConfiguration = new PINSquareConfiguration();
            PINSquareBindingCodeConfiguration pinSquareBindingCodeFieldConfiguration = new PINSquareBindingCodeConfiguration();
            WishPinConfiguration wishPinFieldConfiguration = new WishPinConfiguration();
            PlaceBirthConfiguration placeBirthFieldConfiguration = new PlaceBirthConfiguration();
            AddressConfiguration addressFieldConfiguration = new AddressConfiguration();
            ConfirmableCodeSquareConfiguration confirmableCodeSquareConfiguration = new ConfirmableCodeSquareConfiguration();
            SubjectFieldConfiguration subjectFieldConfiguration = new SubjectFieldConfiguration();
            AccountNameChangeConfiguration accountNameChangeConfiguration = new AccountNameChangeConfiguration();
            // Construction order has no effect on the map; only the order of the put calls below
            // decides which entry wins if two configurations report the same type.
            ReportFieldConfiguration reportFieldConfiguration = new ReportFieldConfiguration();

            // Add all configurations
            configurations.put(reportFieldConfiguration.getType(), reportFieldConfiguration);
            // AccountNameChangeConfiguration extends SubjectFieldConfiguration but is stored under
            // its own override, accountNameChangeFieldType.
            configurations.put(accountNameChangeConfiguration.getType(), accountNameChangeConfiguration);
            configurations.put(subjectFieldConfiguration.getType(), subjectFieldConfiguration);
            // Example: emailFieldConfiguration.getType() returns emailFieldType, so this put maps
            // emailFieldType to that instance, and the next put stores the forgot-password
            // instance under emailForgotPasswordFieldType.
            configurations.put(emailFieldConfiguration.getType(), emailFieldConfiguration);
            configurations.put(emailForgotConfiguration.getType(), emailForgotConfiguration);
            configurations.put(phoneFieldConfiguration.getType(), phoneFieldConfiguration);
            configurations.put(passwordFieldConfiguration.getType(), passwordFieldConfiguration);
            configurations.put(passwordSigninFieldConfiguration.getType(), passwordSigninFieldConfiguration);
            configurations.put(passwordSignupFieldConfiguration.getType(), passwordSignupFieldConfiguration);
            configurations.put(passwordResetFieldConfiguration.getType(), passwordResetFieldConfiguration);
            configurations.put(passwordConfirmFieldConfiguration.getType(), passwordConfirmFieldConfiguration);
            configurations.put(amountFieldConfiguration.getType(), amountFieldConfiguration);
            configurations.put(multiLineSubjectFieldConfiguration.getType(), multiLineSubjectFieldConfiguration);
            configurations.put(PINFieldConfiguration.getType(), PINFieldConfiguration);
            configurations.put(nickFieldConfiguration.getType(), nickFieldConfiguration);
            configurations.put(activationTokenFieldConfiguration.getType(), activationTokenFieldConfiguration);
            configurations.put(singleLineTextFieldConfiguration.getType(), singleLineTextFieldConfiguration);
            configurations.put(emailPhoneSigninFieldConfiguration.getType(), emailPhoneSigninFieldConfiguration);
            // The optional-contact receiver is put before the contact receiver, the reverse of
            // their construction order, which matters only if both report the same type.
            configurations.put(receiverFieldConfiguration.getType(), receiverFieldConfiguration);
            configurations.put(receiverOptionalContactFieldConfiguration.getType(), receiverOptionalContactFieldConfiguration);
            configurations.put(receiverContactFieldConfiguration.getType(), receiverContactFieldConfiguration);
            configurations.put(firstNameFieldConfiguration.getType(), firstNameFieldConfiguration);
            configurations.put(lastNameFieldConfiguration.getType(), lastNameFieldConfiguration);
            configurations.put(birthPlaceConfiguration.getType(), birthPlaceConfiguration);
            configurations.put(countryResidenceFieldConfiguration.getType(), countryResidenceFieldConfiguration);
            configurations.put(bicFieldConfiguration.getType(), bicFieldConfiguration);
            configurations.put(accountOwnerFieldConfiguration.getType(), accountOwnerFieldConfiguration);
            configurations.put(cityFieldConfiguration.getType(), cityFieldConfiguration);
            configurations.put(streetNameFieldConfiguration.getType(), streetNameFieldConfiguration);
            configurations.put(streetNumberFieldConfiguration.getType(), streetNumberFieldConfiguration);
            configurations.put(postalCodeFieldConfiguration.getType(), postalCodeFieldConfiguration);
            configurations.put(pinSquareConfiguration.getType(), pinSquareConfiguration);
            configurations.put(pinSquareBindingCodeFieldConfiguration.getType(), pinSquareBindingCodeFieldConfiguration);
            configurations.put(wishPinFieldConfiguration.getType(), wishPinFieldConfiguration);
            configurations.put(placeBirthFieldConfiguration.getType(), placeBirthFieldConfiguration);
            configurations.put(addressFieldConfiguration.getType(), addressFieldConfiguration);
            // After this last put the built-in instances are reachable only through the map, since
            // the local variables end when initialize returns.
            configurations.put(confirmableCodeSquareConfiguration.getType(), confirmableCodeSquareConfiguration);
        }
    }

    /**
     * Register a Field Configuration
     *
     * @param configuration the configuration to register under its type
     * @return true if a configuration with the same type was replaced
     */
    public static boolean register(FieldConfiguration configuration) {
        // initialize() runs first so the map exists before put and the built-in entries are
        // already present; this lets a caller replace a built-in by registering an object whose
        // getType() returns the same key.
        initialize();
        // Stays false for a null configuration, a null type, or a key not yet present, so false
        // means either ignored or freshly added.
        boolean result = false;
        // A null configuration or a null type is ignored rather than stored.
        if (configuration != null && configuration.getType() != null) {
            // HashMap.put returns the previous value for the key, or null when there was none; no
            // null value is stored here, so a non-null return means a configuration was replaced.
            // Example: registering a new PINConfiguration puts under pinFieldType, already filled
            // by initialize, so the old instance comes back and result becomes true.
            result = configurations.put(configuration.getType(), configuration) != null;
        }
        return result;
    }
}
