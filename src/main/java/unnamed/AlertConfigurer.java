/*
 * Kotlin one-argument lambda that configures a PincodeDialog: it attaches an AlertListener built
 * from the owning fragment, then returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AlertConfigurer extends Lambda implements Function1 {
  public final PincodeValidationFragment model;

  public AlertConfigurer(PincodeValidationFragment owner) {
    super(1);
    this.model = owner;
  }

  @Override
  public Object invoke(Object o) {
    PincodeDialog alert = (PincodeDialog)o;
    Intrinsics.checkNotNullParameter(alert, "$this$showAlert");
    // Each invocation replaces any listener already set on the dialog.
    alert.alertListener = new AlertListener(this.model);
    return Unit.INSTANCE;
  }
}
