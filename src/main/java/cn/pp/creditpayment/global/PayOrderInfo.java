/*
 * Mutable serializable record that carries one payment order and what the payment flow collects
 * about it. That covers merchant and product details, trade and query identifiers, channel,
 * discount and points settings, card, bank and account data, and result fields. Outside
 * cn.pp.creditpayment.global it is filled and read through plain setters and getters that store
 * and return values exactly as given, with no checks and no copies. Code in the same package can
 * also use the package-private fields directly, including those that have only a setter or only a
 * getter. Each instance also allocates three public 4096-byte buffers for raw request, response
 * and extra data.
 */
package cn.pp.creditpayment.global;

import java.io.Serializable;

/**
 * No field is transient, so default Java serialization writes everything, including the three
 * buffers, password, account, cardNumber, cvn2 and cardPassword.
 */
public class PayOrderInfo implements Serializable {
	
	/**
	 * password and account are public fields with no accessors; any class can read or replace them
	 * directly.
	 */
	public String password;
	public String account;
	/**
	 * Every new instance allocates these three arrays, 12288 bytes in all, whether or not they are
	 * used. The fields are public and can be reassigned to arrays of another length, so code
	 * reading them should use length instead of assuming 4096.
	 */
	public byte[] requestBuffer = new byte[4096];
	public byte[] responseBuffer = new byte[4096];
	public byte[] extraBuffer = new byte[4096];
	/**
	 * Like every package-private String here, serialNo starts as null, so its getter returns null
	 * until a setter or same-package code assigns it.
	 */
	String serialNo;
	String checkValue;
	String orderNo;
	/**
	 * address, returnUrl, orderAttach, sign, signType, orderStatus, merchantJumpUrl and
	 * refundWindow have setters but no getters, so callers outside the package can write them but
	 * not read them back.
	 */
	String address;
	String returnUrl;
	String notifyUrl;
	String notifyParam;
	String merchantId;
	String productName;
	String productDesc;
	String productRemark;
	String productAttr;
	String sellerId;
	String payPlatform;
	String tradeType;
	String tradeRemark;
	String region;
	String currency;
	String subMerchantName;
	String freight;
	String orderAttach;
	String orderExtra;
	String sign;
	String signType;
	String orderStatus;
	String refundWindow;
	String merchantOrderNo;
	String tradeTime;
	String queryAllowedTime;
	String authCode;
	/**
	 * amount is kept as a String with no format or range check, so code doing arithmetic on it
	 * must parse it and handle null.
	 */
	String amount;
	String queryOrderNo;
	String returnedAttach;
	String payInfo;
	String userType;
	String merchantJumpUrl;
	/**
	 * cardSignature holds whatever array reference setCardSignature received, so the caller and
	 * this record share one array.
	 */
	byte[] cardSignature;
	String goodsName;
	String bankReturnCode;
	String returnRemark;

	/**
	 * tradeReturnUrl, tradeReturnMode, payUrl, orderReturnSignature, htmlUrl and htmlParams each
	 * have a setter and getter pair.
	 */
	String tradeReturnUrl;
	String tradeReturnMode;
	String payUrl;
	String orderReturnSignature;
	String htmlUrl;
	String htmlParams;

	/**
	 * In this block only reserveData lacks a getter; the other eight fields each have a setter and
	 * getter pair.
	 */
	String operationType;
	String channelKey;
	String schoolPayMode;
	String telecomUserAuth;
	String unicomUserAuth;
	String mobilePayAuth;
	String reserveField;
	String reserveInfo;
	String reserveData;

	/**
	 * channelType can be set but not read through a method. The discount and realtime points
	 * fields are Strings, so any numeric use has to parse them and cope with null.
	 */
	String channelType;
	String channelDiscount;
	String onlinePayChannel;
	String codPayChannel;
	String mobileDiscount;
	String unionPayDiscount;
	String telecomDiscount;
	String unicomDiscount;
	String onlineRealtimePoints;
	String codRealtimePoints;
	/**
	 * Every field from opcode to date has both a setter and a getter, and none of them is
	 * validated or trimmed.
	 */
	String opcode;
	String tranResult;
	String resultInfo;
	String orderInfo;
	String hints;
	String cardIndex;
	String bankType;
	String cardType;
	String needBind;
	String payMethod;
	String payChannel;
	String signState;
	String cvn2;
	String cardNumber;
	String idNumber;
	String accountName;
	String cardState;
	String extraVerifyFlag;
	String bindMode;
	String reqFlag;
	String secondReqFlag;
	String balance;
	String repayDays;
	String phone;
	String paypalSmsSend;
	String date;
	/**
	 * bankName, phoneMask, verifyResultFlag, acctAmt, creditAmt, usingAmt and bankSerialNo are
	 * setter-only, so outside the package their values cannot be read back.
	 */
	String bankName;
	String phoneMask;
	String verifyResultFlag;
	String acctAmt;
	String creditAmt;
	String usingAmt;
	String bankSerialNo;
	/**
	 * nextAuth and cardPassword are getter-only. No method here assigns them, so they stay null
	 * unless same-package code sets the fields directly.
	 */
	String nextAuth;
	byte[] cardPassword;
	/**
	 * Text and code of the error list entry that Tools.fillFromResponses matched last.
	 */
	public String errorMessage;
	/**
	 * Both error fields are public with no accessors and stay null until something assigns them.
	 */
	public String errorCode;
	
	/**
	 * Each setter assigns its argument unchanged, null included, and replaces any earlier value;
	 * none validates, trims or copies.
	 */
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
	public void setProductRemark(String productRemark) {
		this.productRemark = productRemark;
	}
	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}
	public void setProductAttr(String productAttr) {
		this.productAttr = productAttr;
	}
	public void setPayPlatform(String payPlatform) {
		this.payPlatform = payPlatform;
	}
	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}
	public void setTradeRemark(String tradeRemark) {
		this.tradeRemark = tradeRemark;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setMerchantOrderNo(String merchantOrderNo) {
		this.merchantOrderNo = merchantOrderNo;
	}
	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}
	public void setQueryAllowedTime(String queryAllowedTime) {
		this.queryAllowedTime = queryAllowedTime;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setQueryOrderNo(String queryOrderNo) {
		this.queryOrderNo = queryOrderNo;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	/**
	 * Stores the caller's array itself rather than a copy, so later writes to that array change
	 * the record's signature too.
	 */
	public void setCardSignature(byte[] cardSignature) {
		this.cardSignature = cardSignature;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public void setBankReturnCode(String bankReturnCode) {
		this.bankReturnCode = bankReturnCode;
	}
	public void setTradeReturnMode(String tradeReturnMode) {
		this.tradeReturnMode = tradeReturnMode;
	}
	public void setTradeReturnUrl(String tradeReturnUrl) {
		this.tradeReturnUrl = tradeReturnUrl;
	}
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
	public void setOrderReturnSignature(String orderReturnSignature) {
		this.orderReturnSignature = orderReturnSignature;
	}
	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}
	public void setHtmlParams(String htmlParams) {
		this.htmlParams = htmlParams;
	}
	/**
	 * Getters return the stored reference as is; a value never set comes back as null rather than
	 * an empty string.
	 */
	public String getMerchantId() {
		return merchantId;
	}
	public String getProductName() {
		return productName;
	}
	public String getProductDesc() {
		return productDesc;
	}
	public String getProductRemark() {
		return productRemark;
	}
	public String getSellerId() {
		return sellerId;
	}
	public String getProductAttr() {
		return productAttr;
	}
	public String getPayPlatform() {
		return payPlatform;
	}
	public String getTradeType() {
		return tradeType;
	}
	public String getTradeRemark() {
		return tradeRemark;
	}
	public String getRegion() {
		return region;
	}
	public String getCurrency() {
		return currency;
	}
	
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public void setCheckValue(String checkValue) {
		this.checkValue = checkValue;
	}
	/**
	 * orderNo, merchantOrderNo and queryOrderNo are separate fields; setting one leaves the others
	 * untouched.
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
	public void setChannelKey(String channelKey) {
		this.channelKey = channelKey;
	}
	public void setSubMerchantName(String subMerchantName) {
		this.subMerchantName = subMerchantName;
	}
	public void setFreight(String freight) {
		this.freight = freight;
	}
	public void setOrderAttach(String orderAttach) {
		this.orderAttach = orderAttach;
	}
	public void setOrderExtra(String orderExtra) {
		this.orderExtra = orderExtra;
	}
	/**
	 * Stores the value only; nothing in this class computes or checks a signature over the other
	 * fields.
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setSignType(String signType) {
		this.signType = signType;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}
	public void setMerchantJumpUrl(String merchantJumpUrl) {
		this.merchantJumpUrl = merchantJumpUrl;
	}
	public void setReturnRemark(String returnRemark) {
		this.returnRemark = returnRemark;
	}
	public void setRefundWindow(String refundWindow) {
		this.refundWindow = refundWindow;
	}

	public void setSchoolPayMode(String schoolPayMode) {
		this.schoolPayMode = schoolPayMode;
	}
	public void setTelecomUserAuth(String telecomUserAuth) {
		this.telecomUserAuth = telecomUserAuth;
	}
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}
	public void setNotifyParam(String notifyParam) {
		this.notifyParam = notifyParam;
	}
	public void setReturnedAttach(String returnedAttach) {
		this.returnedAttach = returnedAttach;
	}
	public void setUnicomUserAuth(String unicomUserAuth) {
		this.unicomUserAuth = unicomUserAuth;
	}
	public void setMobilePayAuth(String mobilePayAuth) {
		this.mobilePayAuth = mobilePayAuth;
	}
	public void setReserveField(String reserveField) {
		this.reserveField = reserveField;
	}
	public void setReserveInfo(String reserveInfo) {
		this.reserveInfo = reserveInfo;
	}
	public void setReserveData(String reserveData) {
		this.reserveData = reserveData;
	}
	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}
	public void setChannelDiscount(String channelDiscount) {
		this.channelDiscount = channelDiscount;
	}
	public void setOnlinePayChannel(String onlinePayChannel) {
		this.onlinePayChannel = onlinePayChannel;
	}
	public void setCodPayChannel(String codPayChannel) {
		this.codPayChannel = codPayChannel;
	}
	public void setMobileDiscount(String mobileDiscount) {
		this.mobileDiscount = mobileDiscount;
	}
	public void setUnionPayDiscount(String unionPayDiscount) {
		this.unionPayDiscount = unionPayDiscount;
	}
	public void setTelecomDiscount(String telecomDiscount) {
		this.telecomDiscount = telecomDiscount;
	}
	public void setUnicomDiscount(String unicomDiscount) {
		this.unicomDiscount = unicomDiscount;
	}
	public void setOnlineRealtimePoints(String onlineRealtimePoints) {
		this.onlineRealtimePoints = onlineRealtimePoints;
	}
	public void setCodRealtimePoints(String codRealtimePoints) {
		this.codRealtimePoints = codRealtimePoints;
	}
	
	/**
	 * getTradeTime and getQueryAllowedTime return the raw strings given to their setters; no date
	 * parsing happens in this class.
	 */
	public String getSerialNo() {
		return serialNo;
	}
	public String getCheckValue() {
		return checkValue;
	}
	public String getTradeTime() {
		return tradeTime;
	}
	public String getQueryAllowedTime() {
		return queryAllowedTime;
	}
	public String getOperationType() {
		return operationType;
	}
	public String getChannelKey() {
		return channelKey;
	}
	public String getQueryOrderNo() {
		return queryOrderNo;
	}
	public String getAuthCode() {
		return authCode;
	}
	public String getSubMerchantName() {
		return subMerchantName;
	}
	public String getFreight() {
		return freight;
	}
	public String getOrderExtra() {
		return orderExtra;
	}
	public String getMerchantOrderNo() {
		return merchantOrderNo;
	}
	public String getAmount() {
		return amount;
	}
	public String getUserType() {
		return userType;
	}
	public String getPayInfo() {
		return payInfo;
	}
	public String getReturnRemark() {
		return returnRemark;
	}
	/**
	 * Returns the internal array, not a copy; changing its bytes changes the card signature held
	 * by this record.
	 */
	public byte[] getCardSignature() {
		return cardSignature;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getBankReturnCode() {
		return bankReturnCode;
	}
	public String getReturnedAttach() {
		return returnedAttach;
	}
	public String getTradeReturnUrl() {
		return tradeReturnUrl;
	}
	public String getTradeReturnMode() {
		return tradeReturnMode;
	}
	public String getOrderReturnSignature() {
		return orderReturnSignature;
	}
	public String getPayUrl() {
		return payUrl;
	}
	public String getHtmlUrl() {
		return htmlUrl;
	}
	public String getHtmlParams() {
		return htmlParams;
	}
	public String getSchoolPayMode() {
		return schoolPayMode;
	}
	public String getNotifyUrl() {
		return notifyUrl;
	}
	public String getNotifyParam() {
		return notifyParam;
	}
	public String getTelecomUserAuth() {
		return telecomUserAuth;
	}
	public String getUnicomUserAuth() {
		return unicomUserAuth;
	}
	public String getMobilePayAuth() {
		return mobilePayAuth;
	}
	public String getReserveField() {
		return reserveField;
	}
	public String getReserveInfo() {
		return reserveInfo;
	}
	public String getChannelDiscount() {
		return channelDiscount;
	}
	public String getOnlinePayChannel() {
		return onlinePayChannel;
	}
	public String getCodPayChannel() {
		return codPayChannel;
	}
	
	public String getMobileDiscount() {
		return mobileDiscount;
	}
	
	public String getUnionPayDiscount() {
		return unionPayDiscount;
	}
	
	public String getTelecomDiscount() {
		return telecomDiscount;
	}
	
	public String getUnicomDiscount() {
		return unicomDiscount;
	}
	
	public String getOnlineRealtimePoints() {
		return onlineRealtimePoints;
	}
	
	public String getCodRealtimePoints() {
		return codRealtimePoints;
	}

	public String getOrderNo() {
		return orderNo;
	}
	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}
	public String getOpcode() {
		return opcode;
	}
	public void setTranResult(String tranResult) {
		this.tranResult = tranResult;
	}
	public String getTranResult() {
		return tranResult;
	}
	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}
	public String getResultInfo() {
		return resultInfo;
	}
	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}
	public String getOrderInfo() {
		return orderInfo;
	}
	public void setHints(String hints) {
		this.hints = hints;
	}
	public String getHints() {
		return hints;
	}
	public void setCardIndex(String cardIndex) {
		this.cardIndex = cardIndex;
	}
	public String getCardIndex() {
		return cardIndex;
	}
	public void setBankType(String bankType) {
		this.bankType = bankType;
	}
	public String getBankType() {
		return bankType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCardType() {
		return cardType;
	}
	public void setNeedBind(String needBind) {
		this.needBind = needBind;
	}
	public String getNeedBind() {
		return needBind;
	}
	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}
	public String getPayMethod() {
		return payMethod;
	}
	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}
	public String getPayChannel() {
		return payChannel;
	}
	public void setSignState(String signState) {
		this.signState = signState;
	}
	public String getSignState() {
		return signState;
	}
	public void setCvn2(String cvn2) {
		this.cvn2 = cvn2;
	}
	public String getCvn2() {
		return cvn2;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}
	public String getIdNumber() {
		return idNumber;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setCardState(String cardState) {
		this.cardState = cardState;
	}
	public String getCardState() {
		return cardState;
	}
	public void setExtraVerifyFlag(String extraVerifyFlag) {
		this.extraVerifyFlag = extraVerifyFlag;
	}
	public String getExtraVerifyFlag() {
		return extraVerifyFlag;
	}
	public void setBindMode(String bindMode) {
		this.bindMode = bindMode;
	}
	public String getBindMode() {
		return bindMode;
	}
	public void setReqFlag(String reqFlag) {
		this.reqFlag = reqFlag;
	}
	public String getReqFlag() {
		return reqFlag;
	}
	public void setSecondReqFlag(String secondReqFlag) {
		this.secondReqFlag = secondReqFlag;
	}
	public String getSecondReqFlag() {
		return secondReqFlag;
	}
	/**
	 * The balance arrives and leaves as a String; callers that compare or add balances must parse
	 * it and handle null.
	 */
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getBalance() {
		return balance;
	}
	public void setRepayDays(String repayDays) {
		this.repayDays = repayDays;
	}
	public String getRepayDays() {
		return repayDays;
	}
	/**
	 * phone and phoneMask are independent fields; setting one leaves the other unchanged.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPhone() {
		return phone;
	}
	public void setPaypalSmsSend(String paypalSmsSend) {
		this.paypalSmsSend = paypalSmsSend;
	}
	public String getPaypalSmsSend() {
		return paypalSmsSend;
	}
	/**
	 * date is free text; no date type or format is enforced.
	 */
	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public void setPhoneMask(String phoneMask) {
		this.phoneMask = phoneMask;
	}
	public void setVerifyResultFlag(String verifyResultFlag) {
		this.verifyResultFlag = verifyResultFlag;
	}
	public void setAcctAmt(String acctAmt) {
		this.acctAmt = acctAmt;
	}
	public void setCreditAmt(String creditAmt) {
		this.creditAmt = creditAmt;
	}
	public void setUsingAmt(String usingAmt) {
		this.usingAmt = usingAmt;
	}
	public void setBankSerialNo(String bankSerialNo) {
		this.bankSerialNo = bankSerialNo;
	}
	public String getNextAuth() {
		return nextAuth;
	}
	/**
	 * Returns the stored byte array itself, so a caller can alter or wipe the card password held
	 * here.
	 */
	public byte[] getCardPassword() {
		return cardPassword;
	}
}
