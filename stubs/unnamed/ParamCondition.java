package unnamed;

/** Stand-in for an experiment's condition: the parameter name and the value it must have. */
public class ParamCondition {
    public final String paramName;
    public final Object paramValue;

    public ParamCondition(String paramName, Object paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }
}
