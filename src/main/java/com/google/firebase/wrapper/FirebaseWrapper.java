/*
 * Holds an ApiDelegate that the constructor checks for null. The nested Builder, Holder and
 * Options classes declare no members.
 */
package com.google.firebase.wrapper;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ApiDelegate;

public final class FirebaseWrapper {
  private final ApiDelegate delegate;

  public FirebaseWrapper(ApiDelegate delegate) {
    // The check runs before the assignment, so the delegate field is never null once construction
    // succeeds.
    Preconditions.checkNotNull(delegate);
    this.delegate = delegate;
  }

  public static class Builder {
  }

  public static class Holder {
  }

  public static class Options {
  }
}
