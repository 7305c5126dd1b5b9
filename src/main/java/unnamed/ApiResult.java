package unnamed;

/** What CommunityShareManager answers: a status, the data, a message and whether more pages follow. */
public class ApiResult<T> {
    public ResultStatus status;
    public T data;
    public String message;
    public boolean hasNext;

    public enum ResultStatus {
        SUCCESS, FAILURE, PROCESSING, NEED_AUTH
    }
}
