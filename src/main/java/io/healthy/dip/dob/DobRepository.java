/*
 * Declares a suspending date-of-birth submission that takes a Kotlin Continuation and completes
 * with a DobResult, either Success carrying the date string or Failure carrying one DobError. Both
 * result types behave as values, since equality, hash and text depend only on their single field.
 */
package io.healthy.dip.dob;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public interface DobRepository {
    /**
     * Returns Object because, under Kotlin's coroutine convention, the call returns either a
     * suspension marker or the finished DobResult.
     */
    Object submitDateOfBirth(String dobString, Continuation<? super DobRepository.DobResult> continuation);

    public enum DobError {
        WRONG_DOB,
        NO_NETWORK_CONNECTION,
        UNKNOWN_NETWORK_ERROR,
        SERVER_ERROR,
        FATAL_SERVER_ERROR;

        /**
         * Builds a new array on each call, in declaration order, so a caller can change its copy
         * without affecting others.
         */
        public static DobError[] allErrors() {
            return new DobError[] {
                    WRONG_DOB,
                    NO_NETWORK_CONNECTION,
                    UNKNOWN_NETWORK_ERROR,
                    SERVER_ERROR,
                    FATAL_SERVER_ERROR
            };
        }
    }

    public abstract class DobResult {

        public DobResult() {
        }

        /**
         * Only delegates to the no-argument constructor; both subclasses pass null for the marker.
         */
        public DobResult(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final static class Success extends DobResult {
            public final String dateOfBirth;

            public Success(String dateOfBirth) {
                super(null);
                // A null date throws here, before the field is set.
                Intrinsics.checkNotNullParameter(dateOfBirth, "dateOfBirth");
                this.dateOfBirth = dateOfBirth;
            }

            /**
             * Two Success results are equal when their date strings are equal, and hashCode uses
             * the same string, so equal results hash alike.
             */
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof Success)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.dateOfBirth, ((Success) other).dateOfBirth)) {
                    return false;
                }
                return true;
            }

            public int hashCode() {
                return this.dateOfBirth.hashCode();
            }

            public String toString() {
                return "Success(dateOfBirth=" + this.dateOfBirth + ")";
            }
        }

        public final static class Failure extends DobResult {
            public final DobError error;

            public Failure(DobError error) {
                super(null);
                this.error = error;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof Failure)) {
                    return false;
                }
                // Identity comparison is enough because each enum constant exists once.
                if (this.error != ((Failure) other).error) {
                    return false;
                }
                return true;
            }

            public int hashCode() {
                return this.error.hashCode();
            }

            public String toString() {
                return "Failure(error=" + this.error + ")";
            }
        }
    }
}
