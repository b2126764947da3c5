import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Runs SUESSSA.main as a user does: model files in the working directory, answers on stdin. */
public class SUESSSATest {

    private String run(String xyz, String k, String conc, String answers) throws Exception {
        Files.deleteIfExists(Path.of("xyz.txt"));
        if (xyz != null)
            Files.writeString(Path.of("xyz.txt"), xyz);
        Files.writeString(Path.of("k.txt"), k);
        Files.writeString(Path.of("conc.txt"), conc);
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(answers.getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            SUESSSA.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    /** The rows of outputfile.csv below its header, each split into its numbers, time first. */
    private List<double[]> rows() throws Exception {
        List<double[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(Path.of("outputfile.csv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] fields = line.trim().split("\\s+");
            double[] row = new double[fields.length];
            for (int i = 0; i < fields.length; i++)
                row[i] = Double.parseDouble(fields[i]);
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void trajectoryRowsKeepTheConservedSums() throws Exception {
        // A + B -> C and C -> A + B: A + C and B + C stay as they started
        run("-1,1\n-1,1\n1,-1\n", "1.0\n0.5\n", "100\n80\n10\n", "3 2\n0.1\n1000\n1\n10\n");
        assertTrue(Files.readAllLines(Path.of("outputfile.csv")).get(0).startsWith("time  species0  species1  species2"));
        List<double[]> rows = rows();
        assertEquals(10, rows.size());
        for (double[] row : rows) {
            assertEquals(110, row[1] + row[3], 0);
            assertEquals(90, row[2] + row[3], 0);
        }
    }

    @Test
    public void timesOnlyRunPrintsTheTimesAndWritesNoRow() throws Exception {
        String printed = run("-1,1\n-1,1\n1,-1\n", "1.0\n0.5\n", "100\n80\n10\n", "3 2\n0.1\n1000\n0\n");
        assertTrue(printed.contains(" Search time "));
        assertTrue(printed.contains(" Update time "));
        assertTrue(printed.contains(" Total simulation time "));
        assertEquals(0, new File("outputfile.csv").length());
    }

    @Test
    public void missingModelFileIsReported() throws Exception {
        String printed = run(null, "1.0\n0.5\n", "100\n80\n10\n", "3 2\n");
        assertTrue(printed.contains("Error while reading file line by line:xyz.txt (No such file or directory)"));
    }

    @Test
    public void everyCopyOfAConsumedSpeciesIsNeededToFire() throws Exception {
        // 3A -> B cannot fire with two A; C -> B can
        run("-3,0\n1,1\n0,-1\n", "1.0\n0.01\n", "2\n0\n1000\n", "3 2\n0.1\n200\n1\n10\n");
        for (double[] row : rows())
            assertEquals(2, row[1], 0);
        // A + 2B -> C cannot fire with one B, which is not the block species; D -> C can
        run("-1,0\n-2,0\n1,1\n0,-1\n", "1.0\n0.01\n", "10\n1\n0\n1000\n", "4 2\n0.1\n200\n1\n10\n");
        for (double[] row : rows())
            assertEquals(1, row[2], 0);
    }

    @Test(timeout = 10000)
    public void runStopsWhenNoReactionCanFire() throws Exception {
        // A -> B and C -> D fire 11 times in all; a row is written every second step
        String printed = run("-1,0\n1,0\n0,-1\n0,1\n", "0.1\n0.7\n", "5\n0\n6\n0\n", "4 2\n0.1\n100\n1\n50\n");
        assertTrue(printed.contains(" Total simulation time "));
        List<double[]> rows = rows();
        assertEquals(6, rows.size());
        assertEquals(0, rows.get(5)[1] + rows.get(5)[3], 0);
    }

    @Test
    public void reactionsOfOneBlockFireInProportionToTheirPropensities() throws Exception {
        // A -> B with k 1 and A -> C with k 3: a quarter of 4000 firings give B, standard deviation 27.4
        run("-1,-1\n1,0\n0,1\n", "1.0\n3.0\n", "10000\n0\n0\n", "3 2\n0.1\n4001\n1\n1\n");
        double[] row = rows().get(0);
        assertTrue("B = " + row[2], Math.abs(row[2] - 1000) <= 137);
        // the time column is the simulated time: 1/(4A) summed over A = 10000 down to 6001, standard deviation 0.002
        assertEquals(0.1277, row[0], 0.01);
    }
}
