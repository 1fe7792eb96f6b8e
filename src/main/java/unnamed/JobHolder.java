package unnamed;

public interface JobHolder {
    Job getJob();

    boolean isActive();
}
