/*
 * Turns a condition string into a tree of Expression nodes by recursive descent. Precedence runs
 * from the conditional at the lowest level down through or, and, comparison, unary not and primary
 * terms. The lexer in nextToken reads characters through readChar and unreadChar and keeps one
 * token of lookahead in pushback, which accept and parseComparison refill through unread. The
 * input and cursor live in fields, so parse resets them on each call, and one instance must not
 * parse two strings at once. Syntax errors are thrown as IllegalArgumentException, tagged with the
 * cursor position.
 */
package expr;

import java.util.HashMap;
import java.util.Map;

import ui.AndCondition;

/*
 * Token codes: single characters stand for themselves, 256 is the end of
 * input, 257 an identifier, and the higher codes stand for keywords and
 * the two-character operators (see tokenName).
 */
public final class ExpressionParser
{
    /**
     * Maps reserved words to their token codes, and any other word lexes as an identifier (257).
     */
    private static final Map TOKEN_CODES;
    static {
        Map map = new HashMap();
        final Integer
            TRUE = 263,
            FALSE = 264,
            NULL = 262,
            AND = 258,
            OR = 259,
            GLOBAL = 266,
            GE = 270,
            GT = 271,
            LE = 272,
            LT = 273;
        map.put("and", AND);
        map.put("or", OR);
        map.put("null", NULL);
        map.put("true", TRUE);
        map.put("false", FALSE);
        map.put("global", GLOBAL);
        map.put("ge", GE);
        map.put("gt", GT);
        map.put("le", LE);
        map.put("lt", LT);
        TOKEN_CODES = map;
    }
    /**
     * Keyword tokens that stand for fixed values; parsePrimary resolves them to the shared Literal
     * instances.
     */
    private static final Map CONSTANTS;
    static {
        Map map = new HashMap();
        map.put(Integer.valueOf(262), Literal.NULL);
        map.put(Integer.valueOf(263), Literal.TRUE);
        map.put(Integer.valueOf(264), Literal.FALSE);
        CONSTANTS = map;
    }

    private String input;
    /**
     * pushback holds one unread token, or -1 when no token is waiting.
     */
    private int pos, length, pushback = -1;
    /**
     * Text of the last word read; callers use it right after expect(257) to name the reference
     * they build.
     */
    private String word;

    public final Expression parse(String input) {
        if (input == null) {
            return null;
        }
        // Resetting the cursor and the lookahead lets the same parser be reused for new input.
        pos = 0;
        length = (this.input = input).length();
        pushback = -1;
        word = null;
        // Empty or all-whitespace input gives null rather than an error.
        if (accept(256)) {
            return null;
        }
        Expression expr = parseConditional();
        // Requiring end of input rejects trailing tokens: for "a b", the b is reported as
        // "Expected <eoi> instead of <id>".
        expect(256);
        return expr;
    }

    /**
     * Both branches of ? : recurse into parseConditional, so a ? b : c ? d : e groups as a ? b :
     * (c ? d : e).
     */
    private Expression parseConditional() {
        Expression expr = parseOr();
        if (accept('?')) {
            Expression left = parseConditional();
            expect(':');
            Expression right = parseConditional();
            expr = new Conditional(expr, left, right);
        }
        return expr;
    }

    /**
     * Builds the tree left-associatively, so a or b or c becomes Or(Or(a, b), c).
     */
    private Expression parseOr() {
        Expression expr = parseAnd();
        while (accept(259)) {
            Expression right = parseAnd();
            expr = new Or(expr, right);
        }
        return expr;
    }

    private Expression parseAnd() {
        Expression expr = parseComparison();
        while (accept(258)) {
            Expression right = parseComparison();
            // The and operator builds an AndCondition from the ui package rather than a node from
            // this package.
            expr = new AndCondition(expr, right);
        }
        return expr;
    }

    private Expression parseComparison() {
        Expression expr = parseUnary();
        boolean end = false;

        // Comparisons chain left to right with no precedence among them, so a == b lt c becomes
        // Comparison(Equality(a, b), c); the first token that is not an operator is pushed back
        // for the caller.
        while (!end) {
            int token = nextToken();
            switch (token) {
            case 260:
                expr = new Equality(expr, parseUnary(), true);
                break;
            case 261:
                expr = new Equality(expr, parseUnary(), false);
                break;
            case 270:
            case 271:
            case 272:
            case 273:
                Expression right = parseUnary();
                expr = new Comparison(expr, right, relationCode(token));
                break;
            default:
                unread(token);
                end = true;
                break;
            }
        }

        return expr;
    }

    /**
     * Each ! wraps the next unary term, so !!a becomes Not(Not(a)).
     */
    private Expression parseUnary() {
        if (accept('!')) {
            Expression expr = parseUnary();
            return new Not(expr);
        }
        return parsePrimary();
    }

    private Expression parsePrimary() {
        int ch = nextToken();
        switch (ch) {
        // % names a property and $ names a variable, and each must be followed by a word; @ starts
        // a global reference.
        case '%':
            expect(257);
            return new PropertyRef(word);
        case '$':
            expect(257);
            return new VariableRef(word);
        case '@':
            return parseGlobal();
        case '(':
            Expression expr = parseConditional();
            expect(')');
            return expr;
        }
        Expression expr;
        // true, false and null map to the shared literals; any other word becomes a literal
        // holding its own text, so numbers stay strings until Values converts them.
        if ((expr = (Expression) CONSTANTS.get(Integer.valueOf(ch))) != null) {
            return expr;
        }
        // Any other token reaching this point, such as ) or end of input, is a syntax error.
        if (ch != 257) {
            throw syntaxError("Syntax error: invalid token " + tokenName(ch));
        }
        return new Literal(word);
    }

    private Expression parseGlobal() {
        int token = nextToken();
        switch (token) {
        case 266:
            expect(':');
            expect(257);
            return new GlobalRef(word);
        }
        throw syntaxError("Syntax error: invalid token "
            + tokenName(token));
    }

    /**
     * A pushed-back token is returned first, and its slot is cleared before any more characters
     * are read.
     */
    private int nextToken() {
        if (pushback != -1) {
            int token = pushback;
            pushback = -1;
            return token;
        }

        char ch = skipWhitespace();
        switch (ch) {
        case 0: // EOI
            return 256;
        // = and ! look one character ahead to form == and !=; on their own they lex as themselves,
        // and a lone = then fails in parsePrimary.
        case '=':
            return matchSecond(ch, '=', 260);
        case '!':
            return matchSecond(ch, '=', 261);
        default:
            if (isWordChar(ch)) {
                return readWord(ch);
            }
            // Every other character, including % $ @ ( ) ? and :, is its own token code.
            return ch;
        }
    }

    /**
     * On a mismatch the extra character goes back to the input, so !a lexes as ! followed by the
     * word a.
     */
    private int matchSecond(char ch1, char ch2, int token) {
        char ch = readChar();
        if (ch == ch2) {
            return token;
        }
        unreadChar();
        return ch1;
    }

    private int readWord(char ch) {
        StringBuilder bld = new StringBuilder();
        bld.append(ch);
        ch = readChar();
        while (isWordChar(ch)) {
            bld.append(ch);
            ch = readChar();
        }
        // The character that ended the word goes back to the input, including the 0 past the end,
        // since readChar advanced pos even there.
        unreadChar();

        word = bld.toString();
        // Keyword lookup is case-sensitive, so AND is lexed as an ordinary word.
        Integer token = (Integer) TOKEN_CODES.get(word);
        if (token != null) {
            return token.intValue();
        }
        return 257;
    }

    private static boolean isWordChar(char ch) {
        // Letters, digits, dot, underscore and hyphen form words, so 1.5 or a-b each lex as a
        // single identifier.
        return ch != 0 && (Character.isLetterOrDigit(ch) || ch == '.' ||
            ch == '_') || ch == '-';
    }

    private void expect(int token) {
        int t = nextToken();
        if (t != token) {
            throw syntaxError("Expected " + tokenName(token) +
                " instead of " + tokenName(t));
        }
    }

    private static String tokenName(int token) {
        switch (token) {
        case 256:
            return "<eoi>";
        case 257:
            return "<id>";
        case 263:
            return "true";
        case 264:
            return "false";
        case 262:
            return "null";
        case 258:
            return "and";
        case 259:
            return "or";
        case 270:
            return "ge";
        case 271:
            return "gt";
        case 272:
            return "le";
        case 273:
            return "lt";
        case 260:
            return "==";
        case 261:
            return "!=";
        case 266:
            return "global";
        }
        // Any other token prints as its own character.
        return String.valueOf((char) token);
    }

    /**
     * Converts keyword tokens to Relation constants; parseComparison calls this only with the four
     * relation tokens.
     */
    private static int relationCode(int token) {
        switch (token) {
        case 270:
            return Relation.GE;
        case 271:
            return Relation.GT;
        case 272:
            return Relation.LE;
        case 273:
            return Relation.LT;
        default:
            return 0;
        }
    }

    /**
     * Consumes the next token only when it matches; otherwise the token is pushed back for the
     * next read.
     */
    private boolean accept(int token) {
        int t = nextToken();
        if (t != token) {
            unread(t);
            return false;
        }
        return true;
    }

    /**
     * Only one token of lookahead is allowed, so a second unread before the first token is
     * consumed throws.
     */
    private void unread(int token) {
        if (pushback != -1) {
            throw new IllegalStateException
                ("There is already a reserved token");
        }
        pushback = token;
    }

    private char skipWhitespace() {
        char ch = readChar();
        while (ch != 0 && Character.isWhitespace(ch)) {
            ch = readChar();
        }
        return ch;
    }

    private char readChar() {
        // Past the end of input this returns 0, which the lexer treats as end of input, while pos
        // still advances so that unreadChar stays balanced.
        char ch = pos < length ? input.charAt(pos) : (char) 0;
        pos++;
        return ch;
    }

    private void unreadChar() {
        pos--;
        if (pos < 0) {
            throw new IllegalStateException("No input read");
        }
    }

    private IllegalArgumentException syntaxError(String msg) {
        // The message starts with the cursor position in parentheses, which is measured after the
        // offending token was read.
        return new IllegalArgumentException("(" + pos + ") " + msg);
    }
}
