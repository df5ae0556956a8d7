package permissions.dispatcher;

/**
 * Stand-in for PermissionsDispatcher's permission request (the library is not served): proceed()
 * goes on with the request after the rationale was shown.
 */
public interface PermissionRequest {
    void proceed();
}
