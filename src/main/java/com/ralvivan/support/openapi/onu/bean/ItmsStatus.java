/*
 * Holds three independent status enums of the TR-069 client in one changeable object; each field
 * starts at NONE.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * State of the ONU's TR-069 (ITMS) client: its inform to the ACS, the ACS's connection request and
 * the result of the service the ACS issued.
 */
public final class ItmsStatus {
    private InformState informState = InformState.NONE;
    private IssueResult issueResult = IssueResult.NONE;
    private ConnReqState reqState = ConnReqState.NONE;

    public ItmsStatus() {
    }

    /**
     * Arguments are stored as given, null included, so unlike the no-argument constructor this one
     * can leave a field without its NONE default.
     */
    public ItmsStatus(InformState informState, IssueResult issueResult, ConnReqState reqState) {
        this.informState = informState;
        this.issueResult = issueResult;
        this.reqState = reqState;
    }

    public InformState getInformState() {
        return informState;
    }

    public void setInformState(InformState informState) {
        this.informState = informState;
    }

    public IssueResult getIssueResult() {
        return issueResult;
    }

    public void setIssueResult(IssueResult issueResult) {
        this.issueResult = issueResult;
    }

    public ConnReqState getReqState() {
        return reqState;
    }

    public void setReqState(ConnReqState reqState) {
        this.reqState = reqState;
    }

    /**
     * The three enums share one shape: NONE before anything happens, a state for work in progress,
     * then SUCCESS or FAIL.
     */
    public enum InformState {NONE, REPORTING, SUCCESS, FAIL}

    public enum ConnReqState {NONE, RECEIVED, SUCCESS, FAIL}

    public enum IssueResult {NONE, ISSUING, SUCCESS, FAIL}
}
