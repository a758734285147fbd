package billing

// The payment pages' server helper under the name the intent and payer information pages use.

typealias BillingHelper = network.PaymentApi
