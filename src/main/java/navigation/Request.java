package navigation;

/**
 * A request made on behalf of a host, the object that carries it out.
 */
public interface Request {
    Object getHost();
}
