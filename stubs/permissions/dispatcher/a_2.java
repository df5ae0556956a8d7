package permissions.dispatcher;

/**
 * Stand-in for PermissionsDispatcher's permission request (the library is not served): a() goes
 * on with the request after the rationale was shown.
 */
public interface a_2 {
    void a();
}
