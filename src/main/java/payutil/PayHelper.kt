package payutil

// The payment pages' server helper under the name the browser channel uses.

typealias PayHelper = network.PaymentApi
