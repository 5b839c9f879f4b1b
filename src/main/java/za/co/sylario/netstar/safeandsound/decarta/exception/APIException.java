package za.co.sylario.netstar.safeandsound.decarta.exception;

/**
 * Error raised by the map classes. Unchecked, so callers catch it only where they choose to.
 */
public class APIException extends RuntimeException {
}
