/*
 * Wraps one token string as a value object whose equality, hash code and string form depend only
 * on that token.
 */
package com.google.firebase.a;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class e {
    private String token;

    public e(String token) {
        this.token = token;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof e)) {
            return false;
        }
        // Null-safe comparison, so two instances both holding null are equal.
        return Objects.equal(this.token, ((e) obj).token);
    }

    @Override
    public final int hashCode() {
        // Equal tokens give equal hashes; a null token hashes to 31.
        return Arrays.hashCode(new Object[]{this.token});
    }

    @Override
    public final String toString() {
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
