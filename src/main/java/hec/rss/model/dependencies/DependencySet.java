package hec.rss.model.dependencies;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Simple set to hold execution and other externally defined dependencies.
 */
public class DependencySet {

    /**
     * Marker for dependencies that have been inactivated.
     */
    public static final String INACTIVE_DEP = "# InactiveDependency:";

    /**
     * Both markers are used as String.split regexes and hold no regex-special characters. Neither
     * is contained in the other, so each marker occurrence is matched by only one of them.
     */
    public static final String DEP = "# Dependency:";

    /**
     * Set of algorithm dependencies.  These can be both input or output.
     */
    private Set<Dependency> dependencies = new LinkedHashSet<>();

    /**
     * Set of dependencies that are external to the algorithm.
     */
    private Set<Dependency> secondaryDependencies = new LinkedHashSet<>();

    /**
     * @param deps algorithm dependencies
     * @param secondary dependencies that are in addition to the algorithm.
     */
    public DependencySet(Collection<Dependency> deps, Collection<Dependency> secondary) {
        // Null arguments throw. Elements that are equal by ref and type collapse, and the first
        // one is kept.
        this.dependencies.addAll(deps);
        this.secondaryDependencies.addAll(secondary);
    }

    /**
     * @return the dependencies not associated with the algorithmic code
     */
    public Collection<Dependency> getSecondaryDependencies() {
        // Returns the live set, so changes made through it change this object.
        return secondaryDependencies;
    }

    public void setSecondaryDependencies(Collection<Dependency> secondaryDependencies) {
        // Clears before copying, so passing the set's own getter result leaves it empty.
        this.secondaryDependencies.clear();
        this.secondaryDependencies.addAll(secondaryDependencies);
    }

    /**
     * @return the definition dependencies.  Includes both Input and Output dependencies found from the algorithm.
     */
    public Collection<Dependency> getDependencies() {
        return dependencies;
    }

    public void setDependencies(Collection<Dependency> dependencies) {
        this.dependencies.clear();
        this.dependencies.addAll(dependencies);
    }

    /**
     * Render the dependency block as text.
     * @param deps the dependencies to render as text.
     * @return the text of the dependency block.  Dependencies will be on one line with a newline character at the end.
     */
    public static String toDependencyText(Collection<Dependency> deps) {
        // Example: an active input whose source text is "x" renders as "# Dependency:x\n". Entries
        // end with "\n", not the platform separator.
        StringBuilder builder = new StringBuilder();
        String newline = "\n";

        deps.stream().forEach( dep -> {
            String prefix = DEP;
            if (!dep.isActive()) {
                prefix = INACTIVE_DEP;
            }
            builder.append(prefix).append(dep.toSourceText()).append(newline);
        });

        return builder.toString();
    }

    /**
     * Given the code snippet, find the list of dependencies.
     * Uses dependency finder to resolve the text after each marker into a dependency.
     */
    public static Collection<Dependency> parseDependencies(String code, DependencyFinder finder) {
        // Null code gives an immutable empty set.
        Collection<Dependency> dependencies = Collections.emptySet();
        if (null != code) {
            List<String> active = new ArrayList<>();
            List<String> inactive = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader( new StringReader( code));) {
                // A line yields the text after every occurrence of each marker, e.g. "y = 1 #
                // Dependency:a" yields "a".
                reader.lines().forEach( x -> {
                    active.addAll( splitAtMarker(x, DEP));
                    inactive.addAll( splitAtMarker(x, INACTIVE_DEP));
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            List<Dependency> activeDeps = active.stream().map( txt -> {
                return Dependency.find(finder, txt);
            }).filter( x -> {
                return !Objects.isNull(x);
            }).collect(Collectors.toList());

            List<Dependency> inactiveDeps = inactive.stream().map( txt -> {
                return Dependency.find(finder, txt);
            }).filter( x -> {
                return !Objects.isNull(x);
            }).map( d -> {
                // set them to not active
                d.setActive(false);
                return d;
            }).collect(Collectors.toList());

            // Inactive ones go in first. Equality ignores active, so a dependency declared both
            // ways keeps its inactive copy.
            Set<Dependency> allDeps = new LinkedHashSet<>();
            allDeps.addAll(inactiveDeps);
            allDeps.addAll(activeDeps);

            dependencies = allDeps;
        }
        return dependencies;
    }

    /**
     * Find all the dependencies represented by the collection of code snippets, split into those
     * also found by the finder in the code and those only declared by markers.
     */
    public static DependencySet parseAll(String[] code, DependencyFinder finder) throws DependencyException {
        Set<Dependency> embedded = new LinkedHashSet<>();
        Set<Dependency> externals = new LinkedHashSet<>();

        // finder must not be null when code is non-null. parseDependencies tolerates a null
        // finder, but findDependencies below would throw.
        if (null != code) {
            for (String subCode : code) {
                // dependencies declared by markers in the code
                embedded.addAll(parseDependencies(subCode, finder));
            }
            for (String subCode : code) {
                // dependencies found by the finder in the code
                externals.addAll(finder.findDependencies(subCode));
            }
        }

        // combine the dependencies
        Set<Dependency> combined = new LinkedHashSet<>(embedded);
        combined.addAll(externals);

        // the overlap is where they are identical
        Set<Dependency> overlap = new LinkedHashSet<>(combined);
        // overlap holds the same elements as externals, but in combined order and as the marker
        // copies. Example: an inactive marker on A plus A found by the finder gives an inactive A.
        overlap.retainAll(externals);

        // the embedded only contains dependencies that are unique from the externals
        Set<Dependency> embeddedUnique = new LinkedHashSet<>(embedded);
        // Dependencies declared only by markers; these become the secondary ones.
        embeddedUnique.removeAll(externals);

        DependencySet set = new DependencySet(overlap, embeddedUnique);
        return set;
    }


    /**
     * Remove the marker and the text following it from every line.  Lines left empty are dropped.
     */
    public static String stripMarkerLines(String txt, String marker) {
        // Null in, null out. Every kept line is ended with System.lineSeparator(), so "\n" endings
        // are converted.
        String retval = null;
        StringBuilder builder = null;
        if (null != txt) {
            builder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader( new StringReader(txt));){

                String newItems = reader.readLine();
                while( newItems != null) {
                    appendLine(builder, newItems, marker);
                    newItems = reader.readLine();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            retval = builder.toString();
        }
        return retval;
    }

    /**
     * Append the line to the builder, keeping only the trimmed text before the marker when the line contains it.
     */
    public static void appendLine(StringBuilder builder, String newItems, String marker) {
        // "x = 1 # Dependency:a" becomes "x = 1", and "# Dependency:a" is dropped. A line that
        // ends right at the marker splits into one part and is kept whole.
        String[] split = newItems.split(marker);
        if (split.length > 1) {
            String token = split[0];
            if ((null != token) && !token.trim().isEmpty()) {
                builder.append(token.trim()).append(System.lineSeparator());
            }
        }
        else {
            builder.append(newItems).append(System.lineSeparator());
        }
    }

    /**
     * Null text gives null. Both marker kinds are stripped, then the dependency block is appended
     * at the end.
     */
    public static String replaceDependencyBlock(String text, Collection<Dependency> deps) {
        String retval = null;
        if (null != text) {
            // first strip the special markers out of the text.
            String without = stripMarkerLines(text, DEP);
            String without2 = stripMarkerLines(without, INACTIVE_DEP);

            // add the deps to the end of the algorithm with a \n separators where needed.
            String prefix = without2;
            if (null == prefix) {
                prefix = "";
            }

            String suffix =  System.lineSeparator();
            // Stripped text always ends with the separator unless it is empty. An empty text
            // therefore gets one blank line before the block.
            if (prefix.endsWith(System.lineSeparator())) {
                suffix = "";
            }

            String replacement = prefix + suffix + toDependencyText(deps);
            retval = replacement;
        }

        return retval;
    }


    /**
     * Split the text on marker, an return the remainder parts in
     * a list.  Always return a list.
     */
    public static List<String> splitAtMarker(String text, String marker) {
        List<String> parts = new ArrayList<>();
        String[] split = null;
        if (null != text) {
            split = text.split(marker);
            if ((null != split) && (split.length > 1)) {
                for(int i = 1; i < split.length; i++) {
                    String current = split[i];
                    if ((null != current) && !current.isEmpty()) {
                        parts.add(current);
                    }
                }
            }
        }
        return parts;
    }

    /**
     * Primary active dependencies are not written; only inactive primary ones and all secondary
     * ones are. Collectors.toSet keeps no order, so the inactive ones may come out in any order.
     */
    public String render(String unadornedText) {
        Set<Dependency> filtered = new LinkedHashSet<>();
        // put it only once in the list
        filtered.addAll(dependencies.stream().filter( x -> {
            return !x.isActive();
        }).collect(Collectors.toSet()));

        filtered.addAll(getSecondaryDependencies());
        String text2 = replaceDependencyBlock(unadornedText, filtered);
        return text2;
    }
}
