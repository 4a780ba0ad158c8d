package it.belnovia.mysharelibrary;

/**
 * Receives the outcome of a share: the drawable id of the network used and a message to show.
 */
public interface IShareProvider {
    void onSuccess(int socialImageId, String message);

    void onCancel(int socialImageId, String message);

    void onError(int socialImageId, String message);
}
