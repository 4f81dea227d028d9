/*
 * Holds one pass with two flags, whether it is local and whether it is enabled, and only enabled
 * can change after construction. wrap marks a given PassItem as local. ofPass copies only the id
 * and name of a PassRecord into a new PassItem, marked not local and disabled.
 */
package com.brameza.xuepay.entity;

public class PassState {
    
    public PassState(boolean local, PassItem pass, boolean enabled) {
        this.local = local;
        this.pass = pass;
        this.enabled = enabled;
    }
    
    private final boolean local;
    private final PassItem pass;
    private boolean enabled;

    public boolean isLocal() {
        return local;
    }
    
    public PassItem getPass() {
        return pass;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public static PassState wrap(PassItem pass, boolean enabled) {
        return new PassState(true, pass, enabled);
    }
    
    public static PassState ofPass(PassRecord pass) {
        PassItem p=new PassItem();
        p.setId(pass.getId());
        p.setName(pass.getName());
        return new PassState(false, p, false);
    }
}
