package unnamed

/**
 * A Customer's address; no screen reads it.
 */
class Address
