/*
 * Keeps the app's Payment records in memory in a process-wide singleton and mirrors them to shared
 * preferences as one serialized, AES-encrypted string under a single key. The stored string is
 * read once, when the instance is built. save and overWritePaymentList rewrite the stored string
 * on every change. BillService writes through it after a purchase or a restore, and loadPayment
 * and loadPaymentList read only the in-memory list.
 */
package jp.belsalin.cordova.bill.repository;

import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import jp.belsalin.activity.BelsalinApplication;
import jp.belsalin.cordova.bill.service.exception.BillException;
import jp.belsalin.cordova.bill.vo.Payment;
import jp.belsalin.util.AESEncryptUtil;
import jp.belsalin.util.StringSerializer;

public class PaymentRepository
{
	private static String PAYMENT_STORE_KEY = "payment";
	private static String PAYMENT_ENCRYPT_SALT = "YOUR_PAYMENT_ENCRYPT_SALT";
	private List<Payment> paymentList;
	/**
	 * Created eagerly when the class loads, so stored data is read the first time
	 * PaymentRepository is used.
	 */
	private static PaymentRepository instance = new PaymentRepository();

	private PaymentRepository()
	{
		this.loadPaymentData();
	}

	/**
	 * <p>決済データをアプリから読み込む.
	 */
	private void loadPaymentData()
	{
		SharedPreferences sp = this.getSharedPreferences();
		String paymentDataString = sp.getString(PaymentRepository.PAYMENT_STORE_KEY, null);
		// The list starts empty and stays empty when nothing is stored or when decryption or
		// deserialization fails, since every exception is caught below.
		paymentList = new ArrayList<Payment>();
		try
		{
			if (paymentDataString != null)
			{
				String decryptData = AESEncryptUtil.decrypt(paymentDataString, this.getPaymentEncryptKey());
				if (decryptData == null)
				{
					throw BillException.getPaymentDataLoadFailedException(null);
				}
				paymentList = (List<Payment>) StringSerializer.deserialize(decryptData);
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * <p>インスタンスを取得する.
	 * @return インスタンス
	 */
	public static PaymentRepository getInstance() throws BillException
	{
		return instance;
	}

	/**
	 * <p>決済情報を保存する.
	 *
	 * @param payment 決済情報
	 * @throws BillException 保存処理に失敗した場合
	 */
	public synchronized void save(Payment payment) throws BillException
	{
		// A payment is appended even if one with the same productId is already held; loadPayment
		// returns the first match.
		paymentList.add(payment);
		overWritePaymentList(paymentList);
	}

	/**
	 * <p>決済情報をすべて保存し直す.
	 * @param paymentList 決済リスト
	 * @throws BillException 保存処理に失敗した場合
	 */
	public synchronized void overWritePaymentList(List<Payment> paymentList) throws BillException
	{
		// The in-memory list is replaced before encryption, so it already holds the new data if
		// the write below fails.
		this.paymentList = paymentList;
		String encryptPaymentDataString;
		try
		{
			String paymentDataString = StringSerializer.serialize(paymentList);
			encryptPaymentDataString = AESEncryptUtil.encrypt(paymentDataString, this.getPaymentEncryptKey());
		}
		catch (Exception e)
		{
			throw BillException.getPaymentDataSaveFailedException(e);
		}

		SharedPreferences sp = this.getSharedPreferences();
		// commit writes synchronously and returns false on failure, which is turned into a
		// save-failed BillException.
		if (!sp.edit().putString(PaymentRepository.PAYMENT_STORE_KEY, encryptPaymentDataString).commit())
		{
			throw BillException.getPaymentDataSaveFailedException(null);
		}
	}

	/**
	 * <p>指定した商品の決済情報を取得する.
	 *
	 * @param productId 商品ID
	 * @return 決済情報。見つからない場合はnull
	 */
	public Payment loadPayment(String productId)
	{
		if (paymentList != null)
		{
			for (Payment exitPayment : paymentList)
			{
				if (exitPayment.getProductId().equals(productId))
				{
					return exitPayment;
				}
			}
		}
		return null;
	}

	/**
	 * <p>ユーザーが所有している決済情報のすべてを取得する.
	 * <p>課金アイテムが成功してない場合も全て含む
	 *
	 * @return 決済情報のリスト
	 */
	public List<Payment> loadPaymentList() throws BillException
	{
		return paymentList;
	}

	private SharedPreferences getSharedPreferences()
	{
		return BelsalinApplication.getSharedPreferences();
	}

	/**
	 * <p>WifiManagerを取得する.
	 * @return WifiManager
	 */
	private WifiManager getWifiManager()
	{
		return BelsalinApplication.getWifiManager();
	}

	// 暗号化キーは端末のMACアドレスとソルトから作る
	private String getPaymentEncryptKey()
	{
		WifiInfo wifiInfo = this.getWifiManager().getConnectionInfo();
		return wifiInfo.getMacAddress() + PaymentRepository.PAYMENT_ENCRYPT_SALT;
	}
}
