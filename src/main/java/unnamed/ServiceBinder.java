/*
 * Extends Worker through its no-argument constructor and adds no fields or methods.
 */
package unnamed;

public class ServiceBinder extends Worker {
    public ServiceBinder(ServiceDependency dependency) {
    }
}
