package unnamed;

public class ServiceBinder {
    /**
     * Instances hold no fields and the constructor body is empty.
     */
    public ServiceBinder(ServiceDependency dependency) {
    }
}
