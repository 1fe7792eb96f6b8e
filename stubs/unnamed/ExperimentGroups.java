package unnamed;

/** Stand-in for an experiment's groups: the condition, the group when it holds and the other group. */
public class ExperimentGroups {
    public final ParamCondition condition;
    public final String groupName;
    public final String altGroupName;

    public ExperimentGroups(ParamCondition condition, String groupName, String altGroupName) {
        this.condition = condition;
        this.groupName = groupName;
        this.altGroupName = altGroupName;
    }
}
