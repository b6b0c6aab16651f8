/*
 * Parses a rule-language expression by recursive descent, with one method per grammar level from
 * or() down to primary(). Each method returns Java source text that computes its part through
 * calls such as add, eq, not, prop and call. The only shared state is the cursor m_pos into
 * m_text, which moves forward as tokens are consumed. translate() runs one parse and rejects
 * leftover text, javaString() quotes literal text for generated code, and writeRule() prints a
 * whole rule class around a translated condition and its action statements.
 */
package com.selnolia.apps.configurator.modelloader;

import java.io.PrintWriter;
import java.util.List;

/**
 * Translates an expression of the rule language (conditions, &lt;set&gt; values, formulas; see
 * the README) into a Java expression over the operations of AbstractConfigRule, and
 * writes the generated rule classes. A syntax error is an IllegalArgumentException naming the
 * position.
 *
 * <pre>
 * expr    := and { ("or" | "||") and }
 * and     := not { ("and" | "&amp;&amp;") not }
 * not     := ("not" | "!") not | compare
 * compare := sum [ ("=" | "==" | "!=" | "&lt;&gt;" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=") sum ]
 * sum     := term { ("+" | "-") term }
 * term    := unary { ("*" | "/") unary }
 * unary   := "-" unary | primary
 * primary := number | 'text' | "text" | "[" property "]" | name "(" [expr] ")" | "(" expr ")"
 *            | "true" | "false"
 * </pre>
 */
public class ExpressionTranslator
{
    /**
     * The expression being parsed; it is set once by the constructor and only read afterwards.
     */
    protected String m_text;
    /**
     * Zero-based index of the next unread character; primary() moves it back only to point an
     * error at the start of an unknown word.
     */
    protected int m_pos;

    protected ExpressionTranslator(String text)
    {
        m_text = text;
        m_pos = 0;
    }

    /** The Java expression (of type Object) computing the given rule language expression. */
    public static String translate(String expression)
    {
        // Blank input is rejected up front; otherwise primary() would report it as "missing
        // operand".
        if (expression == null || expression.trim().length() == 0)
            throw new IllegalArgumentException("empty expression");
        ExpressionTranslator t = new ExpressionTranslator(expression);
        // Parsing starts at the lowest-precedence level, so "[a] or [b] and [c]" groups as [a] or
        // ([b] and [c]).
        String ret = t.or();
        t.skipBlanks();
        // Text left over after a complete expression is an error rather than being ignored, e.g.
        // the ')' in "1)" or the second '<' in "1 < 2 < 3".
        if (t.m_pos < t.m_text.length())
            throw t.error("unexpected '" + t.m_text.charAt(t.m_pos) + "'");
        return ret;
    }

    /** A Java string literal of the text (null gives null). */
    public static String javaString(String s)
    {
        if (s == null)
            return "null";
        StringBuilder b = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c == '\n')
                b.append("\\n");
            else if (c == '\r')
                b.append("\\r");
            else if (c == '\t')
                b.append("\\t");
            else if (c < 32 || c > 126)
                b.append(String.format("\\u%04x", Integer.valueOf(c)));
            else
                b.append(c);
        }
        return b.append('"').toString();
    }

    /**
     * Writes the rule class r&lt;index&gt;: a condition (a Java expression, or null for none) and
     * the statements adding its actions to "ret"; with an error the rule reports it in the state
     * log each time it is evaluated and never fires.
     */
    public static void writeRule(PrintWriter w, int index, String name, String phase, long priority,
                                 String condition, List actions, String error)
    {
        // The output is a static nested class, so the caller must already have opened an enclosing
        // class in w; index gives the names r0, r1, and so on.
        w.println("    public static class r" + index + " extends AbstractConfigRule {");
        w.println("        public r" + index + "() {");
        w.println("            m_ruleName = " + javaString(name) + ";");
        w.println("            m_firingPhase = " + javaString(phase) + ";");
        // The L suffix keeps priorities outside the int range valid as Java literals.
        w.println("            m_priority = " + priority + "L;");
        w.println("        }");
        w.println("        public ArrayList evaluate() {");
        if (error != null)
        {
            // The message is fixed when the class is generated and embedded as a literal; the
            // check on m_state lets evaluate run without a state attached.
            w.println("            if (m_state != null) m_state.log(" + javaString("Rule " + name + ": " + error) + ");");
            w.println("            return null;");
        }
        else
        {
            if (condition != null)
                w.println("            if (!isTrue(" + condition + ")) return null;");
            w.println("            ArrayList ret = new ArrayList();");
            for (int i = 0; i < actions.size(); i++)
                w.println("            " + actions.get(i));
            w.println("            return ret;");
        }
        w.println("        }");
        w.println("    }");
        w.println();
    }

    protected IllegalArgumentException error(String msg)
    {
        // The position is reported one-based, so an error at the first character says "position
        // 1".
        return new IllegalArgumentException(msg + " at position " + (m_pos + 1) + " of \"" + m_text + "\"");
    }

    protected void skipBlanks()
    {
        while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
            m_pos++;
    }

    /** Consumes the operator or keyword if it comes next (keywords only as whole words). */
    protected boolean accept(String token)
    {
        skipBlanks();
        // startsWith matches a prefix, so the caller must try longer operators before their
        // shorter prefixes (see compare).
        if (!m_text.startsWith(token, m_pos))
            return false;
        int end = m_pos + token.length();
        // A keyword may not be followed by a letter, digit or underscore, so "order" is not read
        // as "or" plus "der"; symbol operators have no such check.
        if (Character.isLetter(token.charAt(0)) && end < m_text.length()
            && (Character.isLetterOrDigit(m_text.charAt(end)) || m_text.charAt(end) == '_'))
            return false;
        m_pos = end;
        return true;
    }

    protected String or()
    {
        String ret = and();
        // The loop builds left-associative nesting, and the Java || in the generated text skips
        // the right operand whenever the left one is true.
        while (accept("or") || accept("||"))
            ret = "bool(isTrue(" + ret + ") || isTrue(" + and() + "))";
        return ret;
    }

    protected String and()
    {
        String ret = not();
        // Same scheme as or(); the generated && skips the right operand when the left one is
        // false.
        while (accept("and") || accept("&&"))
            ret = "bool(isTrue(" + ret + ") && isTrue(" + not() + "))";
        return ret;
    }

    protected String not()
    {
        // The recursion allows stacked negations such as "not not [a]".
        if (accept("not"))
            return "not(" + not() + ")";
        skipBlanks();
        // A '!' that begins "!=" is not taken as negation, so primary() reports it as unexpected
        // instead of parsing "= ..." as the operand.
        if (m_text.startsWith("!", m_pos) && !m_text.startsWith("!=", m_pos))
        {
            m_pos++;
            return "not(" + not() + ")";
        }
        return compare();
    }

    protected String compare()
    {
        String left = sum();
        // Two-character operators come first: with "<" tried before "<=", the text "<= 1" would be
        // read as "<" followed by the operand "= 1" and fail.
        String[][] ops = { { "==", "eq" }, { "!=", "ne" }, { "<>", "ne" }, { "<=", "le" }, { ">=", "ge" },
                           { "=", "eq" }, { "<", "lt" }, { ">", "gt" } };
        for (int i = 0; i < ops.length; i++)
        {
            // At most one comparison is taken, so comparisons do not chain.
            if (accept(ops[i][0]))
                return ops[i][1] + "(" + left + ", " + sum() + ")";
        }
        return left;
    }

    protected String sum()
    {
        String ret = term();
        while (true)
        {
            // The loop associates to the left, so "1 - 2 - 3" gives sub(sub(x1, x2), x3), where
            // each x is the translated number.
            if (accept("+"))
                ret = "add(" + ret + ", " + term() + ")";
            else if (accept("-"))
                ret = "sub(" + ret + ", " + term() + ")";
            else
                return ret;
        }
    }

    protected String term()
    {
        String ret = unary();
        while (true)
        {
            // Operands come from unary(), so * and / bind tighter than + and -: "1 + 2 * 3" gives
            // add(x1, mul(x2, x3)).
            if (accept("*"))
                ret = "mul(" + ret + ", " + unary() + ")";
            else if (accept("/"))
                ret = "div(" + ret + ", " + unary() + ")";
            else
                return ret;
        }
    }

    protected String unary()
    {
        // A '-' at the start of an operand is negation, so "1 - -2" gives sub(x1, neg(x2)).
        if (accept("-"))
            return "neg(" + unary() + ")";
        return primary();
    }

    protected String primary()
    {
        skipBlanks();
        // Reached when input ends where an operand is expected, e.g. after the '+' in "1 +".
        if (m_pos >= m_text.length())
            throw error("missing operand");
        char c = m_text.charAt(m_pos);
        // A number starts with a digit, or with '.' followed by a digit; the scan then takes all
        // digits and dots, so "1.2.3" is read whole and rejected as a bad number.
        if (Character.isDigit(c) || (c == '.' && m_pos + 1 < m_text.length() && Character.isDigit(m_text.charAt(m_pos + 1))))
        {
            int start = m_pos;
            while (m_pos < m_text.length() && (Character.isDigit(m_text.charAt(m_pos)) || m_text.charAt(m_pos) == '.'))
                m_pos++;
            String num = m_text.substring(start, m_pos);
            try
            {
                // The parsed value is printed back through Double.toString, so "5" becomes
                // Double.valueOf(5.0d).
                return "Double.valueOf(" + Double.parseDouble(num) + "d)";
            }
            catch (NumberFormatException e)
            {
                throw error("bad number '" + num + "'");
            }
        }
        // Text ends at the same quote character that opened it; a backslash is dropped and makes
        // the next character literal, so 'it\'s' gives it's.
        if (c == '\'' || c == '"')
        {
            StringBuilder b = new StringBuilder();
            m_pos++;
            while (m_pos < m_text.length() && m_text.charAt(m_pos) != c)
            {
                if (m_text.charAt(m_pos) == '\\' && m_pos + 1 < m_text.length())
                    m_pos++;
                b.append(m_text.charAt(m_pos++));
            }
            if (m_pos >= m_text.length())
                throw error("unterminated text");
            m_pos++;
            // The collected content is quoted again with javaString, so it becomes a Java string
            // literal in the generated code.
            return javaString(b.toString());
        }
        if (c == '[')
        {
            // The name runs to the first ']', so it cannot contain one; blanks around it are
            // trimmed, so "[ color ]" gives prop("color").
            int end = m_text.indexOf(']', m_pos);
            if (end < 0)
                throw error("missing ']'");
            String name = m_text.substring(m_pos + 1, end).trim();
            if (name.length() == 0)
                throw error("empty property name");
            m_pos = end + 1;
            return "prop(" + javaString(name) + ")";
        }
        if (c == '(')
        {
            m_pos++;
            // Parentheses restart at the lowest precedence level, so a full expression may appear
            // inside them.
            String ret = or();
            if (!accept(")"))
                throw error("missing ')'");
            return ret;
        }
        if (Character.isLetter(c))
        {
            int start = m_pos;
            while (m_pos < m_text.length() && (Character.isLetterOrDigit(m_text.charAt(m_pos)) || m_text.charAt(m_pos) == '_'))
                m_pos++;
            String name = m_text.substring(start, m_pos);
            // A word followed by '(' is a function call with at most one argument; "size()" passes
            // null, and "size([a])" gives call("size", prop("a")).
            if (accept("("))
            {
                String arg = "null";
                if (!accept(")"))
                {
                    arg = or();
                    if (!accept(")"))
                        throw error("missing ')' after the argument of " + name);
                }
                return "call(" + javaString(name) + ", " + arg + ")";
            }
            // true and false are recognised only when not followed by '('.
            if (name.equals("true"))
                return "bool(true)";
            if (name.equals("false"))
                return "bool(false)";
            // The cursor goes back to the word's start so that the error position points at the
            // word itself.
            m_pos = start;
            throw error("unknown word '" + name + "' (write a property as [name])");
        }
        throw error("unexpected '" + c + "'");
    }
}
