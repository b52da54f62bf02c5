/*
 * Holds one error report, with its inputs normalized and device details filled in at construction,
 * and exposes them through getters. The shorter constructors pass null for the error and the
 * Context, which leaves version empty and isOOM "n". ErrorReporter builds one per uncaught
 * exception and may pass it through an ErrorReportFilter before sending.
 */
package jp.quatenex.android.commons.util;

import android.content.Context;
import android.os.Build;

import jp.quatenex.android.commons.lang.Phase;

public final class ErrorReportData {

    final String projectId;
    final Phase phase;
    final ErrorReportLevel level;
    final String report;
    final Throwable error;
    final String version;
    final String device;
    final String model;
    final String isOOM;

    public ErrorReportData(String projectId, Phase phase, ErrorReportLevel level, String report, Throwable error) {
        this(projectId, phase, level, report, error, null);
    }

    public ErrorReportData(String projectId, Phase phase, ErrorReportLevel level, String report, Throwable error, Context context) {
        // Null inputs get defaults: no projectId gives "app-report", no level gives WARN, and no
        // report gives an empty string.
        this.projectId = projectId == null ? "app-report" : projectId;
        // Phases collapse to two. Null or RELEASE stays RELEASE, and any other phase becomes BETA.
        this.phase = (phase != null && phase != Phase.RELEASE) ? Phase.BETA : Phase.RELEASE;
        this.level = level == null ? ErrorReportLevel.WARN : level;
        this.report = (report == null) ? "" : report;
        this.error = error;

        this.version = checkVersion(context);
        this.device = checkDevice(context);
        this.model = checkModel(context);
        // Derived from the error itself, not from the Context.
        this.isOOM = checkIsOOM(error);
    }

    public ErrorReportData(String projectId, Phase phase, ErrorReportLevel level, String report) {
        this(projectId, phase, level, report, null, null);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(512);
        sb.append(ErrorReportData.class.getSimpleName()).append("{");
        sb.append("\n");
        sb.append("projectId=").append(projectId).append(",");
        // phase and level are never null after construction, so name() can be called directly.
        sb.append("phase=").append(phase.name()).append(",");
        sb.append("level=").append(level.name()).append(",");
        sb.append("version=").append(version).append(",");
        sb.append("device=").append(device).append(",");
        sb.append("model=").append(model).append(",");
        sb.append("isOOM=").append(isOOM).append(",");
        sb.append("error=").append(error).append(",");
        sb.append("\n");
        sb.append("report=").append(report);
        sb.append("\n");
        sb.append("}");

        return sb.toString();
    }

    private String checkDevice(Context context) {
        // 端末のデバイス名をセットする
        return Build.DEVICE;
    }

    private String checkIsOOM(Throwable t) {
        // Only an OutOfMemoryError itself gives "y". One found only in the cause chain gives "n".
        return (t instanceof OutOfMemoryError) ? "y" : "n";
    }

    private String checkModel(Context context) {
        return Build.MODEL;
    }

    private String checkVersion(Context context) {
        // Stays empty when there is no Context or the package lookup throws.
        String results = "";

        try {
            results = context == null ? "" : context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e) {
        }

        return results;
    }

    //==============================================================================================
    // アクセッサ
    //==============================================================================================

    public String getProjectId() {
        return projectId;
    }

    public Phase getPhase() {
        return phase;
    }

    public ErrorReportLevel getLevel() {
        return level;
    }

    public String getReport() {
        return report;
    }

    public Throwable getError() {
        return error;
    }

    public String getVersion() {
        return version;
    }

    public String getDevice() {
        return device;
    }

    public String getModel() {
        return model;
    }

    public String getIsOOM() {
        return isOOM;
    }
}
