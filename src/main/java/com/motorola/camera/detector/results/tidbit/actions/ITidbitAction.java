package com.motorola.camera.detector.results.tidbit.actions;

/**
 * All actionable data must implement this.
 */
public interface ITidbitAction<TidbitAction> {
    /**
     * TidbitAction here is a type parameter, so the return type is whatever the implementer binds.
     */
    public TidbitAction getData();
}
