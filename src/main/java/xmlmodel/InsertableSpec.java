/*
 * Pending insertable: target section type and parsed condition, resolved at model end.
 */
package xmlmodel;

import expr.Expression;

final class InsertableSpec
{
	String type;
	Expression condition;
}
