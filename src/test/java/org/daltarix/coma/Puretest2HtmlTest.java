/*
 * Tests a converter that reads a plain-text task summary report and prints an HTML page to
 * standard output. Each case writes report text to a temporary file, redirects System.out while
 * the converter runs on its path, and checks the captured page. The HTML tests check heading,
 * escaping, red marking of failed scenarios and tasks, nested blockquotes and the head's styles
 * and script. One test builds a Scenario and Task by hand to check their plain-text form.
 */
package org.daltarix.coma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Puretest2HtmlTest
{
    /**
     * Statistic block for a passing task: three indented lines with Failed: 0.
     */
    private static final String STATS_OK =
        "    Count: 2 Ok: 2 Failed: 0 Timedout: 0 Transactions: 2\n"
        + "    Min: 10 Max: 30 Average: 20\n"
        + "    Bytes read: 100 written: 50\n";

    /**
     * Failed: 1 marks its owner as failed, and the raw < in Max: <30 checks that statistic lines
     * are HTML-escaped.
     */
    private static final String STATS_FAILED =
        "    Count: 2 Ok: 1 Failed: 1 Timedout: 0 Transactions: 2\n"
        + "    Min: 10 Max: <30 Average: 20\n"
        + "    Bytes read: 100 written: 50\n";

    /**
     * The first scenario fails in a task two levels deep and has a name holding < and '. The
     * third header follows the second scenario's task lines directly.
     */
    private static final String REPORT =
        "Task Summary: Name: Login <a'b>\n" + STATS_FAILED
        + "    Name: open\n" + STATS_OK
        + "        Name: submit\n" + STATS_FAILED
        + "\n"
        + "Task Summary: Name: Browse\n" + STATS_OK
        + "    Name: page\n" + STATS_OK
        + "Task Summary: Name: Search\n" + STATS_OK
        + "    Name: query\n" + STATS_OK;

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the fixed name report.txt
     * does not clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes content to report.txt, runs the converter on it and returns what it printed.
     */
    private String convert(String content)
    throws Exception
    {
        // newFile throws if the file already exists, so convert can be called only once per test.
        File file = folder.newFile("report.txt");
        FileWriter writer = new FileWriter(file);
        writer.write(content);
        writer.close();
        // The page heading shows only the file name (report.txt), not this full temporary path.
        return convertFile(file.getPath());
    }

    private String convertFile(String path)
    {
        // The original stream is kept so the finally block restores it even if run throws;
        // otherwise later tests would print into a stale buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(buffer, true));
        try
        {
            new Puretest2Html().run(path);
        }
        finally
        {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void reportShowsEachScenarioWithNestedTasksAndFailuresInRed()
    throws Exception
    {
        String html = convert(REPORT);

        assertTrue(html.startsWith("<html>"));
        assertTrue(html.trim().endsWith("</body>\n</html>"));
        assertTrue(html.contains("<body>\n<h2>report.txt</h2>"));
        // Inside the onclick argument the apostrophe is backslash-escaped and then entity-encoded,
        // while the title text and the span id carry only &#39;; a failed scenario gets the
        // testcasefailedtitle class and a red font.
        assertTrue(html.contains("<div class=\" testcasefailedtitle\" onclick=\"switchItem('Login &lt;a\\&#39;b&gt;')\">"
            + "Login &lt;a&#39;b&gt;</div>\n    <span class=\"subitem\" id=\"Login &lt;a&#39;b&gt;\">\n"
            + "<font color='ff0000'>Task Name: Login &lt;a&#39;b&gt;<br>"));
        assertTrue(html.contains("<blockquote>Task Name: open<br>"));
        assertTrue(html.contains("<blockquote><font color='ff0000'>Task Name: submit<br>"));
        // The failed task two levels deep closes its font and both blockquotes before the
        // scenario's span closes.
        assertTrue(html.contains("Min: 10 Max: &lt;30 Average: 20<br>\nBytes read: 100 written: 50<br>\n"
            + "</font></blockquote></blockquote>    </span>"));
        assertTrue(html.contains("<div class=\" testcasetitle\" onclick=\"switchItem('Browse')\">Browse</div>"));
        assertTrue(html.contains("<blockquote>Task Name: page<br>\nCount: 2 Ok: 2 Failed: 0 Timedout: 0 Transactions: 2"));
        // The Search header directly follows the page task lines with no blank line, yet it must
        // still start a new scenario.
        assertTrue(html.contains("<div class=\" testcasetitle\" onclick=\"switchItem('Search')\">Search</div>"));
        assertTrue(html.contains("<blockquote>Task Name: query<br>"));
    }

    @Test
    public void pageHeadDefinesTheTitleStylesAndSwitchItem()
    throws Exception
    {
        String html = convert(REPORT);
        // Only text before </head> is searched, so matches in the body cannot satisfy these
        // checks.
        String head = html.substring(0, html.indexOf("</head>"));

        assertTrue(head.contains(".testcasetitle {"));
        assertTrue(head.contains(".testcasefailedtitle {") && head.contains("color: #ff0000;"));
        assertTrue(head.contains(".subitem { display: none; }"));
        assertTrue(head.contains("<script>\nfunction switchItem(id)\n{\n    var item = document.getElementById(id);\n"
            + "    item.style.display = (item.style.display == 'block') ? 'none' : 'block';\n}\n</script>"));
    }

    @Test
    public void scenarioTextListsItsOwnStatisticsThenEachTask()
    throws Exception
    {
        // Scenario text is built by hand: consume reads the statistic lines, and toString puts
        // each line's content after the name with no HTML escaping, so <30 stays raw.
        Scenario scenario = new Scenario("Login");
        scenario.consume(new LineNumberReader(new StringReader(STATS_FAILED)));
        Task task = new Task("open");
        task.consume(new LineNumberReader(new StringReader(STATS_OK)));
        scenario.sequences.add(task);

        assertEquals("Task Name: Login\n"
            + "Count: 2 Ok: 1 Failed: 1 Timedout: 0 Transactions: 2\n"
            + "Min: 10 Max: <30 Average: 20\n"
            + "Bytes read: 100 written: 50\n"
            + "Task Name: open\n"
            + "Count: 2 Ok: 2 Failed: 0 Timedout: 0 Transactions: 2\n"
            + "Min: 10 Max: 30 Average: 20\n"
            + "Bytes read: 100 written: 50\n", scenario.toString());
    }

    @Test
    public void unreadableFileGivesAPageWithTheHeadingOnly()
    {
        // No file is created, so the converter must still print the page frame and heading without
        // throwing.
        String html = convertFile(new File(folder.getRoot(), "missing.txt").getPath());

        assertTrue(html.contains("<body>\n<h2>missing.txt</h2>\n</body>\n</html>"));
    }

    @Test
    public void nonNumericStatisticEndsTheParseButKeepsTheScenariosBeforeIt()
    throws Exception
    {
        // The value two cannot be read as a number, so parsing stops there: Search is still shown
        // and the Broken scenario is dropped entirely.
        String html = convert(REPORT + "\nTask Summary: Name: Broken\n" + STATS_OK.replace("Ok: 2", "Ok: two"));

        assertTrue(html.contains("switchItem('Search')"));
        assertFalse(html.contains("Broken"));
    }
}
