package unnamed;

public class DomainUtils {

    public static String domain2Url(String host) {
        return "https://" + host + "/";
    }
}
