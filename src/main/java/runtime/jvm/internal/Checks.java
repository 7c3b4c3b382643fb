package runtime.jvm.internal;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null checks of Kotlin's own Intrinsics, under the names MainActivity and FeedbackActivity
 * call.
 */
public final class Checks {
    public static void checkNotNullParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        Intrinsics.checkExpressionValueIsNotNull(value, expression);
    }

    public static void throwNpe() {
        Intrinsics.throwNpe();
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
