/*
 * Recursive-descent parser that turns a list of Token objects into Expr statements and Node
 * expressions, driven by one cursor, pos, that every method reads and advances. When a level
 * consumes a token it does not handle, it steps pos back by one so its caller sees that token
 * again. The expression levels nest from loosest to tightest binding as parseLogical,
 * parseComparison, parseAdditive, parseMultiplicative, parsePostfix and parsePrimary.
 * parseStatement and parseBlock sit on top: they track block depth in nesting and a running count
 * in column, and column goes into every u4e36 thrown here. Built nodes and statements pass through
 * static caches, so equal ones come back as one shared instance.
 */
package ralvoto;

import android.util.Pair;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1d55;
import com.ironsource.adqualitysdk.sdk.i.u4e36;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ExpressionParser {
    static {
        StringFog.decrypt("", "");
    }

    /**
     * parseStatement first switches on the hashCode of a token's text and then confirms with
     * equals against these constants, so each case label there must stay equal to the hashCode of
     * the matching constant.
     */
    public static final String CONDITIONAL_KEYWORD = StringFog.decrypt("", "");
    public static final String ALTERNATIVE_KEYWORD = StringFog.decrypt("", "");
    public static final String FOR_KEYWORD = StringFog.decrypt("", "");
    public static final String GUARDED_KEYWORD = StringFog.decrypt("", "");
    public static final String VALUE_KEYWORD = StringFog.decrypt("", "");
    public static final String NEW_KEYWORD = StringFog.decrypt("", "");
    public static final String MARKER_KEYWORD = StringFog.decrypt("", "");
    public static final String BLOCK_OPEN = StringFog.decrypt("", "");
    public static final String FUNCTION_KEYWORD = StringFog.decrypt("", "");
    public static final String FUNCTION_SEPARATOR = StringFog.decrypt("", "");
    public static final String NULL_KEYWORD = StringFog.decrypt("", "");
    public static final String RECEIVER_KEYWORD = StringFog.decrypt("", "");
    public static final String ARRAY_KEYWORD = StringFog.decrypt("", "");

    /**
     * Static interning tables keyed by the object itself and shared by every parser instance.
     * Lookups rely on the equals and hashCode of the node and statement classes, and entries are
     * never removed.
     */
    public static final HashMap nodeCache = new HashMap();
    public static final HashMap exprCache = new HashMap();

    /**
     * Raised by one before each statement in a block and once at each block end, not per
     * character; it is the position value carried by every u4e36 thrown in this class.
     */
    public int column = 0;
    /**
     * Current block depth: parseBlock raises it on entry and lowers it on exit, and
     * ConditionalExpr stores it. Being a byte, a depth past 127 wraps to negative values.
     */
    public byte nesting = 0;
    /**
     * Index of the next token to read; the methods share it and move it back by one to undo a
     * read.
     */
    public int pos = 0;

    // Returns the shared instance equal to the given expression.
    public static Expr cacheExpr(Expr expr) {
        // On a miss the argument is stored as its own key and value, so the first instance seen
        // becomes the one that every later equal expression is replaced by.
        Expr cached = (Expr) exprCache.get(expr);
        if (cached == null) {
            exprCache.put(expr, expr);
            return expr;
        }
        return cached;
    }

    /**
     * Reads a name/value pair: a token of type ﻛ gives the name, a fixed token must follow, and
     * parseLogical then supplies the value Node. fail throws, so a wrong token type stops here
     * before the name is used.
     */
    public static Pair parseDefinition(ExpressionParser parser, List tokens) {
        Token token = parser.consume(tokens);
        if (token.type != u1d55.ﻛ) {
            String s = StringFog.decrypt("", "");
            parser.fail(s + token);
        }
        String text = token.text;
        parser.checkToken(parser.consume(tokens), StringFog.decrypt("", ""), text, StringFog.decrypt("", ""));
        return new Pair(text, parser.parseLogical(tokens));
    }

    /**
     * Joins expected and found into one message; the context text is added only when context is
     * non-null, and msg only when it is non-null.
     */
    public static String buildError(String expected, String found, Object context, String msg) {
        String prefix;
        if (context != null) {
            prefix = StringFog.decrypt("", "") + context;
        } else {
            prefix = "";
        }
        return TextBuilder.append("", "", new StringBuilder().append(StringFog.decrypt("", "")).append(expected).append(prefix), found)
                .append(msg != null ? TextConcat.concat("", "", new StringBuilder(), msg) : "")
                .toString();
    }

    // Returns the shared instance equal to the given node.
    public static Node cacheNode(Node node) {
        // Uses the same scheme as cacheExpr over nodeCache. Callers must keep the returned node,
        // because the argument itself may be dropped in favour of an earlier equal one.
        Node cached = (Node) nodeCache.get(node);
        if (cached == null) {
            nodeCache.put(node, node);
            return node;
        }
        return cached;
    }

    /**
     * Called after the member-access token. An identifier must follow, and the token after it
     * chooses between an optional name list plus an argument list, a bare argument list, or no
     * call at all.
     */
    public final Node parseCall(Node caller, List tokens) {
        Token next = consume(tokens);
        if (next.type != u1d55.ﾇ) {
            String s = StringFog.decrypt("", "");
            fail(s + next);
        }
        String functionName = next.text;
        Token call = consume(tokens);
        ArrayList names = null;
        ArrayList args = null;
        // In the first form a name list parsed with NameElement comes before a fixed token, and
        // the argument list follows that token. In the second form names stays null and the
        // argument list follows at once.
        if (call.text.equals(StringFog.decrypt("", ""))) {
            names = parseList(tokens, StringFog.decrypt("", ""), new NameElement(this));
            checkToken(consume(tokens), StringFog.decrypt("", ""), names, StringFog.decrypt("", ""));
        } else if (call.text.equals(StringFog.decrypt("", ""))) {
            // No name list; the arguments follow directly.
        } else {
            // The token read is not a call opener, so it is put back for the caller and only the
            // caller and name are kept in a CallNode.
            pos--;
            return cacheNode(new CallNode(caller, functionName));
        }
        args = parseList(tokens, StringFog.decrypt("", ""), new ExpressionElement(this));
        return cacheNode(new FunctionNode(caller, functionName, names, args));
    }

    /**
     * Always throws, which is why callers can follow it with unreachable statements; the error
     * carries the current column.
     */
    public final void fail(String msg) {
        throw new u4e36(column, msg, null);
    }

    /**
     * Dispatches on the type of the first token: identifiers, literals, variables, keywords and
     * symbols each have a branch, and any other type ends in fail.
     */
    public final Node parsePrimary(List tokens) {
        Token token = consume(tokens);
        if (token.type == u1d55.ﾇ) {
            String name = token.text;
            Token action = consume(tokens);
            String actionText = action.text;
            // The token after an identifier is read ahead. If it is the assignment or declaration
            // token it is kept; otherwise it is put back and a plain Identifier is returned.
            boolean isAssign = actionText.equals(StringFog.decrypt("", ""));
            boolean isDecl = actionText.equals(StringFog.decrypt("", ""));
            if (isAssign) {
                return cacheNode(new AssignNode(
                        (Identifier) cacheNode(new Identifier(name)),
                        parseLogical(tokens)));
            }
            if (isDecl) {
                return cacheNode(new DeclNode(name,
                        parseList(tokens, StringFog.decrypt("", ""), new ExpressionElement(this))));
            }
            pos--;
            return cacheNode(new Identifier(name));
        }
        if (token.type == u1d55.ﻛ || token.type == u1d55.ﻐ || token.type == u1d55.ﻏ || token.type == u1d55.ﺙ) {
            if (token.type == u1d55.ﻐ) {
                // An integer token becomes an IntLiteral when it fits in int, else a LongLiteral.
                // A value such as 3000000000 overflows int and becomes a LongLiteral; text too
                // large even for long falls through to a StringLiteral holding the same text.
                try {
                    return cacheNode(new IntLiteral(Integer.parseInt(token.text)));
                } catch (Exception intEx) {
                    try {
                        return cacheNode(new LongLiteral(Long.parseLong(token.text)));
                    } catch (Exception longEx) {
                        // Fall through to string literal creation below
                    }
                }
            } else if (token.type == u1d55.ﻏ) {
                return cacheNode(new DoubleLiteral(Double.parseDouble(token.text)));
            } else if (token.type == u1d55.ﺙ) {
                return cacheNode(new BoolLiteral(Boolean.parseBoolean(token.text)));
            }
            // Reached for type ﻛ and for integer text that parses as neither int nor long.
            return cacheNode(new StringLiteral(token.text));
        } else if (token.type == u1d55.ﱡ) {
            return cacheNode(new VariableNode(token.text));
        } else if (token.type == u1d55.ﾒ) {
            String text = token.text;
            // Keyword tokens: the null keyword yields the shared NullNode.INSTANCE, which is not
            // put through nodeCache, and the receiver keyword must be followed by a fixed token
            // before a call is parsed on an Identifier named by RECEIVER_KEYWORD.
            boolean isNull = text.equals(NULL_KEYWORD);
            boolean isReceiver = text.equals(RECEIVER_KEYWORD);
            if (isNull) {
                synchronized (NullNode.class) {
                }
                return NullNode.INSTANCE;
            }
            if (isReceiver) {
                checkToken(consume(tokens), StringFog.decrypt("", ""),
                        token, StringFog.decrypt("", ""));
                return parseCall(cacheNode(new Identifier(RECEIVER_KEYWORD)), tokens);
            }
            return null;
        } else if (token.type == u1d55.ｋ) {
            String sym = token.text;
            if (sym.equals(StringFog.decrypt("", ""))) {
                // The operand is parsed with parsePostfix, so this prefix covers a whole call or
                // index chain but no binary operator to its right.
                return cacheNode(new NotNode(parsePostfix(tokens)));
            } else if (sym.equals(StringFog.decrypt("", ""))) {
                ArrayList elements = parseList(tokens, StringFog.decrypt("", ""),
                        new ExpressionElement(this));
                return cacheNode(new ArrayNode(elements));
            } else if (sym.equals(StringFog.decrypt("", ""))) {
                Node expr = parseLogical(tokens);
                Node group = cacheNode(new GroupNode(expr));
                checkToken(consume(tokens), StringFog.decrypt("", ""), group,
                        StringFog.decrypt("", ""));
                return group;
            } else if (sym.equals(BLOCK_OPEN)) {
                // Entries come from EntryElement as name/value Pairs. A key that appears twice
                // keeps only its later value, because HashMap.put overwrites the earlier one.
                HashMap map = new HashMap();
                for (Pair pair : (ArrayList<Pair>) parseList(tokens, StringFog.decrypt("", ""),
                        new EntryElement(this))) {
                    map.put((String) pair.first, (Node) pair.second);
                }
                return cacheNode(new MapNode(map));
            } else if (sym.equals(StringFog.decrypt("", ""))) {
                // Builds the same BinaryNode kind that parseAdditive builds, with a literal 0 as
                // its left side. Only a primary is taken as the operand, so no call or index chain
                // is applied to it first.
                Node zero = cacheNode(new IntLiteral(Integer.valueOf(0)));
                Node value = parsePrimary(tokens);
                return cacheNode(new BinaryNode(zero, value));
            }
            fail(StringFog.decrypt("", "") + token.text);
            throw null;
        }
        fail(StringFog.decrypt("", "") + token);
        throw null;
    }

    /**
     * Unlike consume, this leaves pos unchanged and returns null once pos reaches the end of the
     * list.
     */
    public final Token peek(ArrayList tokens) {
        try {
            if (pos < tokens.size()) {
                return (Token) tokens.get(pos);
            }
            return null;
        } catch (Exception e) {
            throw new u4e36(column, StringFog.decrypt("", ""), e);
        }
    }

    /**
     * Same as checkToken on the next token, with no context in the error message.
     */
    public final void expectToken(ArrayList tokens, String expected, String msg) {
        checkToken(consume(tokens), expected, null, msg);
    }

    /**
     * Requires an exact text match. On a mismatch the error holds both the expected text and the
     * text actually found.
     */
    public final void checkToken(Token token, String expected, Object context, String msg) {
        if (!token.text.equals(expected)) {
            fail(buildError(TextAppender.finish("", "", TextBuilder.append("", "", new StringBuilder(), expected)),
                    TextAppender.finish("", "", new StringBuilder().append(StringFog.decrypt("", "")).append(token.text)),
                    context, msg));
        }
    }

    /**
     * At most one comparison token is taken per level, and the right side recurses. Three operands
     * joined by two comparisons therefore group from the right, as left compared with (middle
     * compared with right).
     */
    public final Node parseComparison(List remaining) {
        Node left = parseAdditive(remaining);
        // The bound check lets an expression end at the last token; without it consume would fail
        // there.
        if (pos < remaining.size()) {
            Token operator = consume(remaining);
            // The hashCode switch only narrows the candidates, and equals confirms the exact text.
            // A token whose hash matches but whose text differs falls out of the switch like any
            // other token.
            switch (operator.text.hashCode()) {
                case 60:
                    if (!operator.text.equals(StringFog.decrypt("", ""))) break;
                    return cacheNode(new LessNode(left, parseComparison(remaining)));
                case 62:
                    if (!operator.text.equals(StringFog.decrypt("", ""))) break;
                    return cacheNode(new GreaterNode(left, parseComparison(remaining)));
                case 1084:
                    if (!operator.text.equals(StringFog.decrypt("", ""))) break;
                    return cacheNode(new NotEqualNode(left, parseComparison(remaining)));
                case 1921:
                    if (!operator.text.equals(StringFog.decrypt("", ""))) break;
                    return cacheNode(new LessEqualNode(left, parseComparison(remaining)));
                case 1952:
                    if (!operator.text.equals(StringFog.decrypt("", ""))) break;
                    return cacheNode(new EqualNode(left, parseComparison(remaining)));
                case 1983:
                    if (!operator.text.equals(StringFog.decrypt("", ""))) break;
                    return cacheNode(new GreaterEqualNode(left, parseComparison(remaining)));
            }
            // Not a comparison token, so it is returned to the stream for the enclosing level.
            pos--;
        }
        return left;
    }

    /**
     * Keyword statements are recognised by their first token. If none matches, the token is put
     * back and the statement is parsed as an expression followed by a terminator token.
     */
    public final Expr parseStatement(ArrayList tokens) {
        Token token = consume(tokens);
        switch (token.text.hashCode()) {
            case -934396624: {
                if (!token.text.equals(ExpressionParser.VALUE_KEYWORD)) break;
                Token next = peek(tokens);
                String terminator = StringFog.decrypt("", "");
                Expr valueExpr;
                // The value statement's expression is optional: if the next token is the
                // terminator, OptionalValueExpr holds null, and the terminator is checked either
                // way.
                if (next.text.equals(terminator)) {
                    valueExpr = cacheExpr(new OptionalValueExpr(null));
                } else {
                    valueExpr = cacheExpr(new OptionalValueExpr(parseLogical(tokens)));
                }
                checkToken(consume(tokens), StringFog.decrypt("", ""), valueExpr, StringFog.decrypt("", ""));
                return valueExpr;
            }
            case 59:
                if (!token.text.equals(StringFog.decrypt("", ""))) break;
                // A lone terminator is an empty statement, stored as an ExpressionStatement with a
                // null expression.
                return cacheExpr(new ExpressionStatement(null));
            case -567202649:
                if (!token.text.equals(ExpressionParser.MARKER_KEYWORD)) break;
                expectToken(tokens, StringFog.decrypt("", ""), StringFog.decrypt("", ""));
                return cacheExpr(new MarkerExpr());
            case 115131: {
                if (!token.text.equals(ExpressionParser.FUNCTION_KEYWORD)) break;
                // A function definition is a block, a separator, a fixed token, an identifier
                // name, another fixed token and a second block, in that order. parseBlock expects
                // the opening token to have been consumed already, which is why each call is
                // preceded by expectToken on BLOCK_OPEN.
                expectToken(tokens, ExpressionParser.BLOCK_OPEN, StringFog.decrypt("", ""));
                Block block1 = parseBlock(tokens);
                expectToken(tokens, ExpressionParser.FUNCTION_SEPARATOR, StringFog.decrypt("", ""));
                expectToken(tokens, StringFog.decrypt("", ""), StringFog.decrypt("", ""));
                Token nameToken = consume(tokens);
                // Here the error compares token types, not texts, so the message names the
                // expected type ﾇ and the type found.
                if (!nameToken.type.equals(u1d55.ﾇ)) {
                    String s = StringFog.decrypt("", "");
                    fail(buildError(u1d55.ﾇ.toString(), nameToken.type.toString(), block1, s));
                }
                Identifier identifier = (Identifier) cacheNode(new Identifier(nameToken.text));
                expectToken(tokens, StringFog.decrypt("", ""), StringFog.decrypt("", ""));
                expectToken(tokens, ExpressionParser.BLOCK_OPEN, StringFog.decrypt("", ""));
                return cacheExpr(new FunctionDefNode(block1, parseBlock(tokens), identifier));
            }
            case 116519: {
                if (!token.text.equals(ExpressionParser.ARRAY_KEYWORD)) break;
                ArrayList elements = parseList(tokens, StringFog.decrypt("", ""),
                        new TermElement(this));
                return cacheExpr(new ArrayExpr(elements));
            }
            case 123:
                if (!token.text.equals(ExpressionParser.BLOCK_OPEN)) break;
                return parseBlock(tokens);
            case 3357: {
                if (!token.text.equals(ExpressionParser.CONDITIONAL_KEYWORD)) break;
                expectToken(tokens, StringFog.decrypt("", ""), StringFog.decrypt("", ""));
                Node condition = parseLogical(tokens);
                checkToken(consume(tokens), StringFog.decrypt("", ""), condition, StringFog.decrypt("", ""));
                Expr first = parseStatement(tokens);
                Expr otherwise = null;
                // The inner parseStatement runs first, so an alternative keyword after a nested
                // conditional is taken by that inner one; the pos bound stops peek from returning
                // null at the end of input.
                if (pos < tokens.size() && peek(tokens).text.equals(ExpressionParser.ALTERNATIVE_KEYWORD)) {
                    pos++;
                    otherwise = parseStatement(tokens);
                }
                // nesting is read after the branches are parsed, when any blocks inside them have
                // restored it, so it is the depth of the block enclosing this conditional.
                return cacheExpr(new ConditionalExpr(condition, first, otherwise, nesting));
            }
            case 94001407:
                if (!token.text.equals(ExpressionParser.NEW_KEYWORD)) break;
                expectToken(tokens, StringFog.decrypt("", ""), StringFog.decrypt("", ""));
                return cacheExpr(new NewExpr());
            case 101577: {
                if (!token.text.equals(ExpressionParser.FOR_KEYWORD)) break;
                expectToken(tokens, StringFog.decrypt("", ""), StringFog.decrypt("", ""));
                String initEnd = StringFog.decrypt("", "");
                Node init = null;
                // The init and update parts may be empty: when the next token is already their
                // terminator, pos++ skips it and the part stays null. The condition is always
                // parsed.
                if (!peek(tokens).text.equals(initEnd)) {
                    init = parseLogical(tokens);
                    checkToken(consume(tokens), initEnd, init, TextConcat.concat("", "", new StringBuilder(), initEnd));
                } else {
                    pos++;
                }
                Node condition = parseLogical(tokens);
                checkToken(consume(tokens), StringFog.decrypt("", ""), condition, StringFog.decrypt("", ""));
                String updateEnd = StringFog.decrypt("", "");
                Node update = null;
                if (!peek(tokens).text.equals(updateEnd)) {
                    update = parseLogical(tokens);
                    checkToken(consume(tokens), updateEnd, update, TextConcat.concat("", "", new StringBuilder(), updateEnd));
                } else {
                    pos++;
                }
                // The loop body is a single statement, parsed after the update part's terminator.
                return cacheExpr(new ForExpr(init, condition, update, parseStatement(tokens)));
            }
            case 113101617: {
                if (!token.text.equals(ExpressionParser.GUARDED_KEYWORD)) break;
                expectToken(tokens, StringFog.decrypt("", ""), StringFog.decrypt("", ""));
                // A guarded statement is a fixed token, a condition, another fixed token and then
                // one statement.
                Node condition = parseLogical(tokens);
                expectToken(tokens, StringFog.decrypt("", ""), StringFog.decrypt("", ""));
                return cacheExpr(new GuardedExpr(condition, parseStatement(tokens)));
            }
            default:
                break;
        }
        // Puts back the first token, since it starts an expression rather than a keyword
        // statement.
        pos--;
        Node expression = parseLogical(tokens);
        checkToken(consume(tokens), StringFog.decrypt("", ""), expression, StringFog.decrypt("", ""));
        return cacheExpr(new ExpressionStatement(expression));
    }

    /**
     * Repeatedly takes one of three operator tokens and folds the next postfix operand into the
     * node built so far; c stays -1 for any other token.
     */
    public final Node parseMultiplicative(List remaining) {
        Node node = parsePostfix(remaining);
        while (pos < remaining.size()) {
            Token token = consume(remaining);
            String str = token.text;
            int c = -1;
            switch (str.hashCode()) {
                case 37:
                    if (str.equals(StringFog.decrypt("", "")))
                        c = 2;
                    break;

                case 42:
                    if (str.equals(StringFog.decrypt("", "")))
                        c = 0;
                    break;

                case 47:
                    if (str.equals(StringFog.decrypt("", "")))
                        c = 1;
                    break;
            }
            // Left-associative: a / b / c is (a / b) / c.
            switch (c) {
                case 0:
                    node = cacheNode(new MultiplyNode(node, parsePostfix(remaining)));
                    continue;

                case 1:
                    node = cacheNode(new DivideNode(node, parsePostfix(remaining)));
                    continue;

                case 2:
                    node = cacheNode(new ModuloNode(node, parsePostfix(remaining)));
                    continue;
            }
            // Any other token ends this level and goes back to the caller.
            pos--;
            break;
        }
        return node;
    }

    /**
     * Applies call and index suffixes left to right to one primary, so a chain of calls and
     * indexes is nested with the leftmost suffix innermost.
     */
    public final Node parsePostfix(List remaining) {
        Node node = parsePrimary(remaining);
        while (pos < remaining.size()) {
            Token token = consume(remaining);
            String str = token.text;
            char c = 65535;
            switch (str.hashCode()) {
                case 46:
                    if (str.equals(StringFog.decrypt("", ""))) {
                        c = 0;
                        break;
                    }
                    break;
                case 91:
                    if (str.equals(StringFog.decrypt("", ""))) {
                        c = 1;
                        break;
                    }
                    break;
            }
            if (c == 0) {
                // parseCall reads the name and any arguments, with the current node as the caller.
                node = parseCall(node, remaining);
            } else if (c != 1) {
                pos--;
                return node;
            } else {
                // After the index expression and its closing token, one more token is read. If it
                // is the slice token, a second expression makes a SliceNode; otherwise that token
                // is put back and a plain IndexNode is built.
                Node index = parseLogical(remaining);
                checkToken(consume(remaining), StringFog.decrypt("", ""), index, StringFog.decrypt("", ""));
                Token next = consume(remaining);
                String str2 = StringFog.decrypt("", "");
                if (next.text.equals(str2)) {
                    node = cacheNode(new SliceNode(node, index, parseLogical(remaining)));
                } else {
                    pos--;
                    node = cacheNode(new IndexNode(node, index));
                }
            }
        }
        return node;
    }

    /**
     * Parses elements with the given ElementParser until the end token, with a separator token
     * between elements. An end token right away gives an empty list; for element, separator,
     * element, end the loop adds two elements and then checks the end token.
     */
    public final ArrayList parseList(List remaining, String end, ElementParser parser) {
        ArrayList args = new ArrayList();
        Token token = consume(remaining);
        if (!token.text.equals(end)) {
            pos--;
            args.add(parser.parse(remaining));
            // Each separator read causes one more element. The first non-separator token leaves
            // the loop and must be the end token.
            for (token = consume(remaining); token.text.equals(StringFog.decrypt("", "")); token = consume(remaining)) {
                args.add(parser.parse(remaining));
            }
            checkToken(token, end, args, TextAppender.finish("", "", TextBuilder.append("", "",
                    new StringBuilder(), end)));
        }
        return args;
    }

    /**
     * The two operator kinds group differently: BinaryNode folds left in a loop, while AddNode
     * takes the whole rest of the sum as its right side. x, BinaryNode token, y, AddNode token, z
     * gives Add(Binary(x, y), z), but x, AddNode token, y, BinaryNode token, z gives Add(x,
     * Binary(y, z)).
     */
    public final Node parseAdditive(List remaining) {
        Node node = parseMultiplicative(remaining);
        while (pos < remaining.size()) {
            Token token = consume(remaining);
            String str = token.text;
            int hashCode = str.hashCode();
            if (hashCode != 43) {
                if (hashCode != 45) {
                    if (hashCode != 1376) {
                        if (hashCode == 1440 && str.equals(StringFog.decrypt("", ""))) {
                            // These two tokens end the additive level and require the operand
                            // before them to be an Identifier; any other node makes the cast throw
                            // ClassCastException.
                            return cacheNode(new PostfixNode((Identifier) node));
                        }
                    } else if (str.equals(StringFog.decrypt("", ""))) {
                        return cacheNode(new PrefixNode((Identifier) node));
                    }
                } else if (str.equals(StringFog.decrypt("", ""))) {
                    // Left-associative: a - b - c is (a - b) - c.
                    node = cacheNode(new BinaryNode(node, parseMultiplicative(remaining)));
                    continue;
                }
            } else if (str.equals(StringFog.decrypt("", ""))) {
                return cacheNode(new AddNode(node, parseAdditive(remaining)));
            }
            // A token that is not additive goes back to the caller.
            pos--;
            break;
        }
        return node;
    }

    /**
     * Returns the token at pos and advances it. At the end of the list it goes through fail, and
     * any exception raised in the block surfaces as a u4e36 carrying column.
     */
    public final Token consume(List remaining) {
        try {
            if (pos < remaining.size()) {
                return (Token) remaining.get(pos++);
            }
            fail(StringFog.decrypt("", ""));
            return null;
        } catch (Exception e) {
            throw new u4e36(column, StringFog.decrypt("", ""), e);
        }
    }

    /**
     * Called after the opening token has been consumed. It parses statements until peek finds the
     * closing token, then skips that token with pos++.
     */
    public final Block parseBlock(ArrayList tokens) {
        ArrayList out = new ArrayList();
        nesting += 1;
        // The depth is captured after the increment, so a top-level block records 1 and a block
        // inside it records 2.
        byte currentNesting = nesting;
        for (Token token = peek(tokens); !token.text.equals(StringFog.decrypt("", "")); token = peek(tokens)) {
            column += 1;
            out.add(parseStatement(tokens));
        }
        pos++;
        column += 1;
        nesting -= 1;
        return (Block) cacheExpr(new Block(out, currentNesting));
    }

    /**
     * Like parseComparison, this takes at most one token and recurses to the right, so the two
     * operators share one precedence. x, AndNode token, y, OrNode token, z becomes And(x, Or(y,
     * z)).
     */
    public final Node parseLogical(List remaining) {
        Node node = parseComparison(remaining);
        if (pos < remaining.size()) {
            Token token = consume(remaining);
            String str = token.text;
            char c = 65535;
            switch (str.hashCode()) {
                case 1216:
                    if (str.equals(StringFog.decrypt("", ""))) {
                        c = 0;
                        break;
                    }
                    break;
                case 3968:
                    if (str.equals(StringFog.decrypt("", ""))) {
                        c = 1;
                        break;
                    }
                    break;
            }
            if (c != 0) {
                if (c == 1) {
                    return cacheNode(new OrNode(node, parseLogical(remaining)));
                } else {
                    // Not a logical operator, so the token is returned for the statement or list
                    // that encloses this expression.
                    pos--;
                    return node;
                }
            }
            return cacheNode(new AndNode(node, parseLogical(remaining)));
        }
        return node;
    }
}
