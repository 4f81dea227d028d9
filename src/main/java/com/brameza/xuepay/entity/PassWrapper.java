/*
 * Immutable pair of a PassItem and a local flag. ofData wraps an existing item as local, while
 * ofPass copies a PassRecord's id and name into a new, non-local item.
 */
package com.brameza.xuepay.entity;

public class PassWrapper {
    
    public PassWrapper(boolean local, PassItem pass) {
        this.local = local;
        this.pass = pass;
    }

    public final boolean local;
    public final PassItem pass;
    
    public static PassWrapper ofData(PassItem pass) {
        return new PassWrapper(true, pass);
    }
    
    public static PassWrapper ofPass(PassRecord pass) {
        PassItem p=new PassItem();
        p.setId(pass.getId());
        p.setName(pass.getName());
        return new PassWrapper(false, p);
    }
}
