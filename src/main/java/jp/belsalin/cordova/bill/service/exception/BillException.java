/*
 * Builds billing exceptions through static factories, each tying one ErrorCodeConstant code to a
 * failure in a billing flow. The factories fall into three groups: payment, receiving the product
 * list, and restoring purchases. Every factory passes a null message, so the code alone tells
 * callers which case happened. Factories that take an exception attach it as the cause, which
 * keeps the underlying JSON, remote-call, intent or storage failure available to whoever handles
 * the BillException. Because the class extends BaseException, code that catches BaseException,
 * such as the plugin's execute method, also receives these.
 */
package jp.belsalin.cordova.bill.service.exception;

import android.content.IntentSender;
import android.os.RemoteException;

import jp.belsalin.cordova.exception.ErrorCodeConstant;
import jp.belsalin.exception.BaseException;

import org.json.JSONException;

public class BillException extends BaseException {

    /**
     * Fixed serial id, so serialized instances stay readable as long as the class keeps a
     * compatible shape.
     */
    private static final long serialVersionUID = 1551473201291254301L;

    /**
     * Protected so that only the factories below, subclasses and this package can create
     * instances, which keeps each code paired with the right cause type.
     */
    protected BillException(int _code, String _message, Throwable _exception) {
        super(_code, _message, _exception);
    }

    /**
     * The payment factories below with no parameter carry no cause; each stands for a result
     * reported by the billing flow rather than a thrown exception.
     */
    public static BillException getPaymentPressedBackOrCancelException() {
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_PRESSED_BACK_OR_CANCEL, null, null);
    }

    public static BillException getPaymentBillingUnavailableException() {
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_BILLING_UNAVAILABLE, null, null);
    }

    public static BillException getPaymentItemUnavailableException() {
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_ITEM_UNAVAILABLE, null, null);
    }

    public static BillException getPaymentDeveloperException() {
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_DEVELOPER_ERROR, null, null);
    }

    public static BillException getPaymentApiFatalErrorException() {
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_API_FATAL_ERROR, null, null);
    }

    public static BillException getPaymentItemAlredayOwnedException() {
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_ITEM_ALREADY_OWNED, null, null);
    }

    public static BillException getPaymentUnknowErrorException() {
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_UNKNOW_ERROR, null, null);
    }

    /**
     * The payment factories from here on wrap a caught exception as the cause: JSON parsing, a
     * RemoteException when the store cannot be reached, a failed pending intent, and storage save
     * or load errors.
     */
    public static BillException getPaymentParseJsonFailedException(JSONException _e){
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_PARSE_JSON_FAILED, null, _e);
    }

    public static BillException getPaymentCannotConnectGooglePlayException(RemoteException _e) {
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_CANNOT_CONNECT_GOOGLEPLAY, null, _e);
    }

    public static BillException getPaymentSendIntentException(IntentSender.SendIntentException _e) {
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_SEND_INTENT_ERROR, null, _e);
    }

    public static BillException getPaymentDataSaveFailedException(Exception _e){
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_DATA_SAVE_FAILED, null, _e);
    }

    public static BillException getPaymentDataLoadFailedException(Exception _e){
        return new BillException(ErrorCodeConstant.BILL_PAYMENT_DATA_LOAD_FAILED, null, _e);
    }

    /**
     * Product-list factories use their own codes, separate from the payment ones, so the same kind
     * of failure can be told apart by flow.
     */
    public static BillException getReceiveProductListCannotConnectGooglePlayException(RemoteException _e) {
        return new BillException(ErrorCodeConstant.BILL_RECEIVE_PRODUCT_LIST_CANNOT_CONNECT_GOOGLEPLAY, null, _e);
    }

    public static BillException getReceiveProductListBillingUnavailableException() {
        return new BillException(ErrorCodeConstant.BILL_RECEIVE_PRODUCT_LIST_BILLING_UNAVAILABLE, null, null);
    }

    public static BillException getReceiveProductListApiFatalErrorException() {
        return new BillException(ErrorCodeConstant.BILL_RECEIVE_PRODUCT_LIST_API_FATAL_ERROR, null, null);
    }

    public static BillException getReceiveProductListUnknowErrorException() {
        return new BillException(ErrorCodeConstant.BILL_RECEIVE_PRODUCT_LIST_UNKNOW_ERROR, null, null);
    }

    /**
     * Takes any Exception, not only JSONException, so parsing errors of other types can be wrapped
     * too.
     */
    public static BillException getReceiveProductListParseJsonFailedException(Exception _e) {
        return new BillException(ErrorCodeConstant.BILL_RECEIVE_PRODUCT_LIST_PARSE_JSON_FAILED, null, _e);
    }

    /**
     * Restore factories mirror the product-list group and add a data-save code for storing
     * restored purchases.
     */
    public static BillException getRestoreCannotConnectGooglePlayException(RemoteException _e) {
        return new BillException(ErrorCodeConstant.BILL_RESTORE_CANNOT_CONNECT_GOOGLEPLAY, null, _e);
    }

    public static BillException getRestoreBillingUnavailableException() {
        return new BillException(ErrorCodeConstant.BILL_RESTORE_BILLING_UNAVAILABLE, null, null);
    }

    public static BillException getRestoreApiFatalErrorException() {
        return new BillException(ErrorCodeConstant.BILL_RESTORE_API_FATAL_ERROR, null, null);
    }

    public static BillException getRestoreUnknowErrorException() {
        return new BillException(ErrorCodeConstant.BILL_RESTORE_UNKNOW_ERROR, null, null);
    }

    public static BillException getRestoreDataSaveFailedException(Exception _e) {
        return new BillException(ErrorCodeConstant.BILL_RESTORE_DATA_SAVE_FAILED, null, _e);
    }

    public static BillException getRestoreParseJsonFailedException(Exception _e) {
        return new BillException(ErrorCodeConstant.BILL_RESTORE_PARSE_JSON_FAILED, null, _e);
    }
}
