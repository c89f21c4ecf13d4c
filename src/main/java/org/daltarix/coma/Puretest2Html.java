package org.daltarix.coma;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;

public class Puretest2Html
{
    public static final String SCENARIO_REGEX = "Task Summary: Name:";
    public static final String TASK_REGEX = "Name:";
    /** Characters a scenario header line may hold for parseTasks to step back over it. */
    private static final int MARK_LIMIT = 8192;
    
    public void run(String input)
    {
        // parse never returns null. A failure is reported on standard error and yields the
        // scenarios parsed before it, so the heading is still printed.
        ArrayList scenarios = parse(input);
        HtmlGenerator.getInstance().init();
        if (scenarios != null)
        {
            HtmlGenerator.getInstance().generate(scenarios, new File(input).getName());
        }
        HtmlGenerator.getInstance().finish();
    }
    
    private ArrayList parse(String filename)
    {
        ArrayList list = new ArrayList();
        try (LineNumberReader read = new LineNumberReader(new FileReader(filename)))
        {
            String line = null; 
            while((line = read.readLine()) != null)
            {
                if (line.startsWith(SCENARIO_REGEX))
                {
                    // The name is the text after the prefix. A line holding only the prefix has no
                    // second element and throws.
                    Scenario scenario = new Scenario(line.split(SCENARIO_REGEX)[1].trim());
                    // Three statistics lines follow the header, then the task lines, so this order
                    // must hold.
                    scenario.consume(read);
                    scenario.sequences = parseTasks(read);
                    list.add(scenario);
                }
            }
        
            return list;
        }
        catch(Exception e)
        {
            // Any exception ends the parse; the scenarios parsed so far are kept.
            System.err.println("Cannot parse " + filename + ": " + e);
            return list;
        }
    }
    
    /**
     * Depth is the column of "Name:", e.g. 4 for "    Name: x". The line that ends the loop is
     * consumed here, so parse never sees it, unless it is the next scenario's header: the reader
     * is then reset to the start of that line.
     */
    private ArrayList parseTasks(LineNumberReader read)
    throws IOException
    {
        ArrayList tasks = new ArrayList();
        Task task = null;
    
        String line = null;
        int depth = -1;
        read.mark(MARK_LIMIT);
        // Indented task lines follow the scenario; the indentation gives the nesting depth
        while ((line = read.readLine()) != null && !line.startsWith(SCENARIO_REGEX)
            && (depth = line.indexOf(TASK_REGEX)) > 0)
        {
            task = new Task(line.split(TASK_REGEX)[1].trim());
            task.depth = depth;
            task.consume(read);
            tasks.add(task);
            read.mark(MARK_LIMIT);
        }
        if (line != null && line.startsWith(SCENARIO_REGEX))
        {
            read.reset();
        }
    
        return tasks;
    }
    
    public static void main(String[] args)
    {
        if (args.length != 1)
        {
            System.out.println("Usage: java Puretest2Html <inputfile>");
            System.exit(0);
        }

        Puretest2Html t = new Puretest2Html();
        t.run(args[0]);
    }
}
