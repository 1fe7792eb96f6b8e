/*
 * Marks one asset pack as completed in an ExtractorSessionStore when called. call() looks the
 * pack's session up under the store's lock. If the session is absent or its status passes db.g, it
 * logs and returns null. Otherwise it records the completion, priority and timestamp in storage
 * before setting the in-memory status to COMPLETED.
 */
package unnamed;

import com.google.android.play.core.assetpacks.db;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A pack state update task that completes a pack.
 */
public final class PackCompletionTask implements SessionStoreCallable {
  public final Object packName;
  public Object store;
  public int priority;
  public long timestamp;

  public PackCompletionTask(ExtractorSessionStore store, String packName, int priority, long timestamp) {
    this.store = store;
    this.packName = packName;
    this.priority = priority;
    this.timestamp = timestamp;
  }

  @Override
  public final Object call() {
    ExtractorSessionStore sessionStore = (ExtractorSessionStore) this.store;
    String name = (String) this.packName;
    int packPriority = this.priority;
    long packTimestamp = this.timestamp;
    Objects.requireNonNull(sessionStore);
    List asList = Arrays.asList(name);
    // runLocked returns a map keyed by pack name, and only the single requested name is read from
    // it.
    PackSession packState = (PackSession) ((Map) sessionStore.runLocked(new PackSessionLookup(sessionStore, asList))).get(name);
    if (packState == null || db.g(packState.pack.status)) {
      ExtractorSessionStore.logger.b(String.format("Could not find pack %s while trying to complete it", name));
      return null;
    }
    sessionStore.storage.markCompleted(name, packPriority, packTimestamp);
    packState.pack.status = AssetPackStatus.COMPLETED;
    return null;
  }

  public PackCompletionTask(com.google.android.gms.internal.vision.z source) {
    Objects.requireNonNull(source);
    this.packName = source;
  }
}
