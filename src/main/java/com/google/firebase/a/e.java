package com.google.firebase.a;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class e {
    private String a;

    public e(String token) {
        this.a = token;
    }

    @Override
    public final boolean equals(Object obj) {
        // Any argument that is not an e, including null, is never equal.
        if (!(obj instanceof e)) {
            return false;
        }
        return Objects.equal(this.a, ((e) obj).a);
    }

    @Override
    public final int hashCode() {
        // Hashes only the token, so a null token hashes without throwing.
        return Arrays.hashCode(new Object[]{this.a});
    }

    @Override
    public final String toString() {
        return Objects.toStringHelper(this).add("token", this.a).toString();
    }
}
