/*
 * Receives a request's outcome: the typed answer, or an error message.
 */
package unnamed;

public interface ResponseCallback<T> {
    void onSuccess(T response);

    void onFailure(String error);
}
