package jp.belsalin.cordova.bill.service.exception;

import android.content.IntentSender;
import android.os.RemoteException;

import jp.belsalin.exception.BaseException;

import org.json.JSONException;

public class BillException extends BaseException {

    private static final long serialVersionUID = 1551473201291254301L;

    protected BillException(int _code, String _message, Throwable _exception) {
        super(_code, _message, _exception);
    }

    public static BillException getPaymentPressedBackOrCancelException() {
        return new BillException(202101, null, null);
    }

    public static BillException getPaymentBillingUnavailableException() {
        return new BillException(202102, null, null);
    }

    public static BillException getPaymentItemUnavailableException() {
        return new BillException(202103, null, null);
    }

    public static BillException getPaymentDeveloperException() {
        return new BillException(202104, null, null);
    }

    public static BillException getPaymentApiFatalErrorException() {
        return new BillException(202105, null, null);
    }

    public static BillException getPaymentItemAlredayOwnedException() {
        return new BillException(202106, null, null);
    }

    public static BillException getPaymentUnknowErrorException() {
        return new BillException(202199, null, null);
    }

    public static BillException getPaymentParseJsonFailedException(JSONException _e){
        return new BillException(202108, null, _e);
    }

    public static BillException getPaymentCannotConnectGooglePlayException(RemoteException _e) {
        return new BillException(202109, null, _e);
    }

    public static BillException getPaymentSendIntentException(IntentSender.SendIntentException _e) {
        return new BillException(202110, null, _e);
    }

    public static BillException getPaymentDataSaveFailedException(Exception _e){
        return new BillException(202111, null, _e);
    }

    public static BillException getPaymentDataLoadFailedException(Exception _e){
        return new BillException(202112, null, _e);
    }

    public static BillException getReceiveProductListCannotConnectGooglePlayException(RemoteException _e) {
        return new BillException(202001, null, _e);
    }

    public static BillException getReceiveProductListBillingUnavailableException() {
        return new BillException(202002, null, null);
    }

    public static BillException getReceiveProductListApiFatalErrorException() {
        return new BillException(202003, null, null);
    }

    public static BillException getReceiveProductListUnknowErrorException() {
        return new BillException(202099, null, null);
    }

    public static BillException getReceiveProductListParseJsonFailedException(Exception _e) {
        return new BillException(202005, null, _e);
    }

    public static BillException getRestoreCannotConnectGooglePlayException(RemoteException _e) {
        return new BillException(202201, null, _e);
    }

    public static BillException getRestoreBillingUnavailableException() {
        return new BillException(202202, null, null);
    }

    public static BillException getRestoreApiFatalErrorException() {
        return new BillException(202203, null, null);
    }

    public static BillException getRestoreUnknowErrorException() {
        return new BillException(202299, null, null);
    }

    public static BillException getRestoreDataSaveFailedException(Exception _e) {
        return new BillException(202205, null, _e);
    }

    public static BillException getRestoreParseJsonFailedException(Exception _e) {
        return new BillException(202206, null, _e);
    }
}
