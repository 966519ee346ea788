// Stand-in for play-services-basement 11's obfuscated Objects helper zzbg (not in the served 16.x): hands on to the served Objects.
package com.google.android.gms.common.internal;

public final class zzbg {
    private zzbg() {
    }

    public static boolean zza(Object a, Object b) {
        return Objects.equal(a, b);
    }

    public static ToStringHelper zza(Object instance) {
        return new ToStringHelper(Objects.toStringHelper(instance));
    }

    public static final class ToStringHelper {
        private final Objects.ToStringHelper helper;

        ToStringHelper(Objects.ToStringHelper helper) {
            this.helper = helper;
        }

        public ToStringHelper zza(String name, Object value) {
            helper.add(name, value);
            return this;
        }

        @Override
        public String toString() {
            return helper.toString();
        }
    }
}
