/*
 * Answers whether a product counts as bought by loading its stored payment record through the
 * shared PaymentRepository and reading its success flag.
 */
package jp.belsalin.cordova.bill.service;

import jp.belsalin.cordova.bill.repository.PaymentRepository;
import jp.belsalin.cordova.bill.service.exception.BillException;
import jp.belsalin.cordova.bill.vo.Payment;

public class PaymentService {

    public Boolean isPurchased(String _productId) throws BillException {
        PaymentRepository paymentRepository = PaymentRepository.getInstance();
        Payment payment = paymentRepository.loadPayment(_productId);
        // A missing record, or any flag value other than the string "1", counts as not purchased.
        if(payment != null && "1".equals(payment.getSucceed())) {
            return true;
        } else {
            return false;
        }
    }
}
