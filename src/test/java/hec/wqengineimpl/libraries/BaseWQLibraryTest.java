/*
 * Builds the general constituent library from a small parameter file held in memory, then checks
 * the constituents, required constituents, parameters, group name and option that the library
 * gives back.
 */
package hec.wqengineimpl.libraries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.wqenginecore.Constituent;
import hec.wqenginecore.parameter.Parameter;
import hec.wqenginecore.parameter.ParameterOption;
import hec.wqengineimpl.WQConstituent;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BaseWQLibraryTest {
    /**
     * Each of the four sections is a "** name" header, then a record count, then comma-separated
     * records. Braces hold constituent ids. The tests below show that {102 & !101} holds only when
     * BOD is present and DO is absent.
     */
    private static final String PARAM_FILE = String.join("\n",
            "** constituents",
            "2",
            "101, DO, Dissolved Oxygen, O2, mg/l, {102}, T, T, F",
            "102, BOD, Biochemical Oxygen Demand, BOD, mg/l, {}, T, T, F",
            "** groups",
            "1",
            "1, x, Oxygen",
            "** parameters",
            "2",
            "10, K2, Reaeration rate, K2, 1/day, 1.0, 0.0, 5.0, 0.0, 20.0, 1.024, {101}, 1",
            "11, Kbod, BOD decay without DO, Kb, 1/day, 0.2, 0.0, 1.0, 0.0, 2.0, 1.047, {102 & !101}, 1",
            "** options",
            "1",
            "20, Reaer, Reaeration method, {101}, {{0, Constant},{1, Wind driven}}, 1, 1");

    /**
     * Maps each item to its id, whether it is a Parameter or a ParameterOption; any other type
     * fails the cast. The set drops order and duplicates, so the checks compare ids only.
     */
    private static Set<Integer> ids(Collection<? extends Object> items) {
        return items.stream()
                .map(i -> i instanceof Parameter ? ((Parameter) i).getId() : ((ParameterOption) i).getId())
                .collect(Collectors.toSet());
    }

    @Test
    void paramFileGivesConstituentsParametersAndOptions() {
        GeneralConstituent library = new GeneralConstituent();
        // The file is read from a UTF-8 byte stream, so no file on disk is needed.
        library.build(new ByteArrayInputStream(PARAM_FILE.getBytes(StandardCharsets.UTF_8)));

        // Built by hand with the file's ids and the library's name, not taken from
        // listConstituents.
        Constituent oxygen = new WQConstituent(101, "DO", "Dissolved Oxygen", "mg/l", library.getName());
        Constituent bod = new WQConstituent(102, "BOD", "Biochemical Oxygen Demand", "mg/l", library.getName());

        assertEquals(2, library.listConstituents().size());
        // The DO line lists {102}, so adding what [DO] requires gives both 101 and 102.
        assertEquals(Set.of(101, 102), library.addRequired(List.of(oxygen)).stream().map(Constituent::getId).collect(Collectors.toSet()));
        // With DO present, K2 ({101}) applies and Kbod does not, because its expression excludes
        // 101.
        assertEquals(Set.of(10), ids(library.getParameters(List.of(oxygen, bod))));
        // With BOD alone, Kbod's {102 & !101} holds and K2's {101} does not.
        assertEquals(Set.of(11), ids(library.getParameters(List.of(bod))));
        assertEquals("Oxygen", library.getParameterGroupName(1));
        ParameterOption option = library.getParameterOptions(List.of(oxygen)).iterator().next();
        // Index 1 of {{0, Constant},{1, Wind driven}} is "Wind driven".
        assertEquals("Wind driven", option.getOptions().get(1));
        assertEquals(1, option.getDefaultOption());
    }
}
