package org.daltarix.coma;

import java.util.ArrayList;

public class HtmlGenerator
{
    public int count = 0;
    
    private String title = "";

    private static HtmlGenerator instance = null;
    
    private HtmlGenerator()
    {
    }

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static HtmlGenerator getInstance()
    {
        if (instance == null)
        {
            instance = new HtmlGenerator();
        }

        return instance;
    }

    /**
     * Prints the start of the page: the styles of the scenario titles and details, and the
     * switchItem script that a click on a title calls to show or hide its details.
     */
    public void init()
    {
        System.out.println("<html>");
        System.out.println("<head>");
        System.out.println("<style>");
        System.out.println(".testcasetitle { font-weight: bold; cursor: pointer; }");
        System.out.println(".testcasefailedtitle { font-weight: bold; cursor: pointer; color: #ff0000; }");
        System.out.println(".subitem { display: none; }");
        System.out.println("</style>");
        System.out.println("<script>");
        System.out.println("function switchItem(id)");
        System.out.println("{");
        System.out.println("    var item = document.getElementById(id);");
        System.out.println("    item.style.display = (item.style.display == 'block') ? 'none' : 'block';");
        System.out.println("}");
        System.out.println("</script>");
        System.out.println("</head>");
        System.out.println("<body>");
    }

    public void finish()
    {
        System.out.println("</body>");
        System.out.println("</html>");
    }
    
    /**
     * Writes to standard output. Every element of scenarios must be a Scenario, or the cast
     * throws.
     */
    public void generate(ArrayList scenarios, String title)
    {
        this.title = title;
        System.out.println("<h2>" + escapeHtml(title) + "</h2>");
        for(int i = 0; i < scenarios.size(); i++)
        {
            Scenario s = (Scenario) scenarios.get(i);

            generate4Scenario(s);
        }
    }
    
    private void generate4Scenario(Scenario s)
    {
        String testCaseClass = "testcasetitle";
        if (s.failed > 0)
        {
            testCaseClass = "testcasefailedtitle";
        }
        
        // The name sits in a JavaScript string inside an HTML attribute, so it is JS-escaped first
        // and HTML-escaped last. For example, a'b becomes a\'b, then a\&#39;b, which the browser
        // decodes back to a\'b.
        String code = "\n" +
            "<!-- start code for scenario -->\n" +
            "    <div class=\" " + testCaseClass + "\" onclick=\"switchItem('" + escapeHtml(escapeJs(s.name)) + "')\">" + escapeHtml(s.name) + "</div>\n" + 
            "    <span class=\"subitem\" id=\"" + escapeHtml(s.name) + "\">\n";
        code += s.toHtmlString();
        code += generate4Tasks(s);
        code += "    </span>\n" + 
        "<!-- end code for scenario -->\n";
        System.out.println(code);
    }
    
    /**
     * A deeper task opens one blockquote, however large the step. A shallower task closes each open
     * blockquote that was opened deeper than it. Tasks at the same depth are separated by <br>.
     * Depths from parseTasks are above zero, so the first task opens a blockquote.
     */
    private String generate4Tasks(Scenario s)
    {
        ArrayList tasks = s.sequences;
        StringBuffer buf = new StringBuffer();
        int depth = 0;
        int idepth = 0;
        // opened holds the depth that opened each open blockquote, outermost first
        ArrayList opened = new ArrayList();
        
        if (tasks != null)
        {
            for(int i = 0; i < tasks.size(); i++)
            {
                Task task = (Task) tasks.get(i);
                if (task.depth > depth)
                {
                    buf.append("<blockquote>");
                    depth = task.depth;
                    opened.add(Integer.valueOf(depth));
                    idepth++;
                }
                else if (task.depth < depth)
                {
                    while (idepth > 0 && ((Integer) opened.get(idepth - 1)).intValue() > task.depth)
                    {
                        buf.append("</blockquote>");
                        opened.remove(--idepth);
                    }
                    depth = task.depth;
                }
                else
                {
                    buf.append("<br>");
                }
                buf.append(task.toHtmlString());
            }
        }
        
        // idepth counts blockquotes still open. Depths 4, 8, 4 leave one open, and it is closed
        // here.
        for(int i = 0; i < idepth; i++)
        {
            buf.append("</blockquote>");
        }

        return buf.toString();
    }

    /**
     * String.valueOf turns null into "null". Both quote kinds are escaped, so the result fits text
     * and either kind of quoted attribute.
     */
    private static String escapeHtml(String s)
    {
        String value = String.valueOf(s);
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeJs(String s)
    {
        String value = String.valueOf(s);
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
