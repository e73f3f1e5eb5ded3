package unnamed

/**
 * The billing details of a DataCartList entry; no screen reads them.
 */
class Billing_details
