package com.lornedor.foundation.customer.controller;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.lornedor.foundation.common.base.SingleLiveEvent;
import com.lornedor.foundation.common.controller.SessionController;
import com.lornedor.foundation.common.controller.UserController;
import com.lornedor.foundation.customer.api.CustomerTransactionSyncEndpoint;
import com.lornedor.foundation.customer.api.GetAccessProfileEndpoint;
import com.lornedor.foundation.customer.api.GetCustomerEndpoint;
import com.lornedor.foundation.customer.api.GetCustomerKycStatusEndpoint;
import com.lornedor.foundation.data.network.NetworkRepository;
import com.lornedor.foundation.data.network.entity.Resource;
import com.lornedor.foundation.data.network.entity.customer.Customer;
import com.lornedor.foundation.data.network.entity.customer.CustomerDto;
import com.lornedor.foundation.data.network.entity.customer.CustomerKycStatusDto;
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException;

/**
 * Base for customer requests; each method wires a LiveData to a repository fetch bound to the
 * given lifecycle owner.
 */
public abstract class CustomerController implements UserController {

    protected final SessionController session;
    protected NetworkRepository repository;


    public CustomerController(SessionController session) {
        // Each controller gets its own repository, but every NetworkRepository uses the same
        // MemoryCacheDAO instance.
        repository = new NetworkRepository();
        this.session = session;
    }

    private void dispatchCustomer(MutableLiveData customerLiveData, Resource customerResource) {
        updateCustomerData(customerLiveData, customerResource);
    }

    private void dispatchKycStatus(MutableLiveData customerLiveData, SingleLiveEvent error, Resource kycResource) {
        updateKycStatus(customerLiveData, error, kycResource);
    }

    /**
     * Requests a sync of the customer transactions, without cache
     *
     * @param viewLifecycleOwner the view lifecycle owner
     * @param customerId         the customer id
     */
    public void syncCustomerTransactions(LifecycleOwner viewLifecycleOwner, String customerId) {
        // The result LiveData is never observed and the error event is discarded; only the request
        // itself matters. NO_CACHE means no cache read and no cache write.
        MutableLiveData syncLiveData = new MutableLiveData();
        repository.fetch(
                viewLifecycleOwner,
                new CustomerTransactionSyncEndpoint(customerId),
                syncLiveData,
                new SingleLiveEvent(),
                NetworkRepository.CACHE_POLICY.NO_CACHE
        );
    }

    /**
     * Retrieve the current logged user's access profile
     *
     * @param viewLifecycleOwner the view lifecycle owner
     * @param customerId         the username used for login
     * @param accessLiveData     the live data that receives the access profile
     * @param error              the live data that receives the error
     */
    public void getAccessProfile(LifecycleOwner viewLifecycleOwner, String customerId, MutableLiveData accessLiveData, SingleLiveEvent error) {
        // NO_CACHE always goes to the network and leaves the shared cache untouched.
        repository.fetch(viewLifecycleOwner, new GetAccessProfileEndpoint(customerId), accessLiveData, error, NetworkRepository.CACHE_POLICY.NO_CACHE);
    }

    /**
     * Permette di richiedere la risorsa customer.Quando il caricamento è terminato notifica il risultato su un oggetto
     * liveData. È possibile utilizzare questo metodo solo dopo che l'utente ha effettuato una login.
     *
     * @param viewLifecycleOwner []: Modulo container di un insieme di fragment.
     * @param customerLiveData:  [LiveData/MutableLiveData]: oggetto di MutableLiveData
     * @param error              []: callback getError when present
     * @param policyName         []: politica di cache da denominare
     */
    public void getCustomer(LifecycleOwner viewLifecycleOwner, MutableLiveData customerLiveData, final SingleLiveEvent error, NetworkRepository.CACHE_POLICY policyName) {

        // Intermediate LiveData: the raw network Resource lands here and is converted before
        // reaching customerLiveData. The observer is removed when viewLifecycleOwner is destroyed.
        MutableLiveData customerDataNetwork = new MutableLiveData();
        customerDataNetwork.observe(viewLifecycleOwner, customerResource -> dispatchCustomer(customerLiveData, (Resource) customerResource));

        // With a caching policy, the repository's cache observer sits on customerDataNetwork, so
        // the raw Resource is cached, not the converted Customer.
        repository.fetch(
                viewLifecycleOwner,
                new GetCustomerEndpoint(),
                customerDataNetwork,
                error,
                policyName);
    }

    /**
     * Recupera le informazioni sullo stato kyc del cliente specifico
     *
     * @param viewLifecycleOwner un lifecycleowner
     * @param customerLiveData   un liveData
     * @param error              error
     * @param policyName         cache policy
     * @param customerId         customer id
     */
    public void getCustomerKycStatus(LifecycleOwner viewLifecycleOwner, MutableLiveData customerLiveData, final SingleLiveEvent error, NetworkRepository.CACHE_POLICY policyName, String customerId) {

        // Unlike getCustomer, error is handed both to the fetch and to the dispatch step.
        MutableLiveData kycCustomerDataNetwork = new MutableLiveData();
        kycCustomerDataNetwork.observe(viewLifecycleOwner, kycResource -> dispatchKycStatus(customerLiveData, error, (Resource) kycResource));

        repository.fetch(
                viewLifecycleOwner,
                new GetCustomerKycStatusEndpoint(customerId),
                kycCustomerDataNetwork,
                error,
                policyName);
    }

    /**
     * getCustomer delegate method
     *
     * @param customerData     bindable live data
     * @param customerResource customer resource
     */
    public void updateCustomerData(MutableLiveData customerData, Resource customerResource) {
        // A null target drops the result. Only LOADED_FROM_NETWORK and the two error statuses
        // emit; any other status, such as LOADING or LOADED_FROM_CACHE, emits nothing.
        if (customerData != null) {
            Resource newData = new Resource();
            newData.setStatus(customerResource.getStatus());
            if (customerResource.getStatus() == Resource.STATUS.LOADED_FROM_NETWORK) {
                // Assumes this endpoint's body is a CustomerDto; any other type throws
                // ClassCastException.
                CustomerDto customerDto = (CustomerDto) customerResource.getData();
                Customer customer = new Customer(customerDto);
                // The session user id is set before customerData is notified, so observers already
                // see it.
                session.setUserId(customer.getDisplayName());
                newData.setData(customer);
                customerData.postValue(newData);
            } else if (customerResource.getStatus() == Resource.STATUS.OFFLINE_ERROR || customerResource.getStatus() == Resource.STATUS.ERROR) {
                newData.setError(customerResource.getError());
                customerData.postValue(newData);
            }
        }
    }

    /**
     * KYC counterpart of updateCustomerData with the same status filter, but
     * SBSFoundationException errors are also pushed to error.
     */
    void updateKycStatus(MutableLiveData customerLiveData, final SingleLiveEvent error, Resource kycResource) {
        if (customerLiveData != null) {
            Resource newData = new Resource();
            newData.setStatus(kycResource.getStatus());
            if (kycResource.getStatus() == Resource.STATUS.LOADED_FROM_NETWORK) {
                CustomerKycStatusDto userActivationKycResponse =
                        (CustomerKycStatusDto) kycResource.getData();

                newData.setData(userActivationKycResponse);
                customerLiveData.postValue(newData);
            } else if (kycResource.getStatus() == Resource.STATUS.OFFLINE_ERROR || kycResource.getStatus() == Resource.STATUS.ERROR) {
                newData.setError(kycResource.getError());
                customerLiveData.postValue(newData);
                // Errors of any other type reach customerLiveData only.
                if (newData.getError() instanceof SBSFoundationException) {
                    error.postValue((SBSFoundationException) newData.getError());
                }
            }
        }
    }

}
