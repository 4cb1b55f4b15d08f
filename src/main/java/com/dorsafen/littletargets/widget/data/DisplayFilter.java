/*
 * Holds six nullable Boolean flags, each bound by SerializedName to the JSON key of the same name,
 * with plain getters and setters and no logic of its own.
 */
package com.dorsafen.littletargets.widget.data;

import com.google.gson.annotations.SerializedName;

public class DisplayFilter {
    /**
     * These are boxed Booleans, so a key missing from the JSON leaves null rather than false.
     * Unboxing a getter's result into a boolean then throws NullPointerException, so callers need
     * a null check or Boolean.TRUE.equals.
     */
    @SerializedName("unfinished")
    private Boolean unfinished;
    @SerializedName("finished")
    private Boolean finished;
    @SerializedName("failed")
    private Boolean failed;
    @SerializedName("noNeedFinish")
    private Boolean noNeedFinish;
    @SerializedName("tryFinish")
    private Boolean tryFinish;
    @SerializedName("mustFinish")
    private Boolean mustFinish;

    public Boolean getUnfinished() {
        return unfinished;
    }

    public void setUnfinished(Boolean unfinished) {
        this.unfinished = unfinished;
    }

    public Boolean getFinished() {
        return finished;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    public Boolean getFailed() {
        return failed;
    }

    public void setFailed(Boolean failed) {
        this.failed = failed;
    }

    public Boolean getNoNeedFinish() {
        return noNeedFinish;
    }

    public void setNoNeedFinish(Boolean noNeedFinish) {
        this.noNeedFinish = noNeedFinish;
    }

    public Boolean getTryFinish() {
        return tryFinish;
    }

    public void setTryFinish(Boolean tryFinish) {
        this.tryFinish = tryFinish;
    }

    public Boolean getMustFinish() {
        return mustFinish;
    }

    public void setMustFinish(Boolean mustFinish) {
        this.mustFinish = mustFinish;
    }
}
