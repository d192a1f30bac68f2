package so.provider.cac;

import so.kernel.core.Rule;

/**
 * The base of the customer-account rules.
 */
public abstract class AbstractCacRule extends Rule {
}
