package hec.rss.model.rs4engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class GraphRoutingTest {

    /**
     * A balance vertex takes one inflow and one outflow arrow; a second arrow on either side is
     * dropped from the graph, and its equation keeps balancing the arrows the graph holds.
     */
    @Test
    void aBalanceVertexKeepsTheArrowsItTook() {
        GraphVertexRteEqBal balance = new GraphVertexRteEqBal();
        GraphArrowRte in = new GraphArrowRte(new RSVar("in"));
        GraphArrowRte out = new GraphArrowRte(new RSVar("out"));
        in.setHead(balance);
        out.setTail(balance);
        new GraphArrowRte(new RSVar("second in")).setHead(balance);
        new GraphArrowRte(new RSVar("second out")).setTail(balance);

        assertEquals(1, balance.getIncomingCount());
        assertSame(in.getVariable(), balance.getEquation().getInflow());
        assertSame(out.getVariable(), balance.getEquation().getOutflow());
    }

    /**
     * An arrow given another tail or head leaves the vertex it came from.
     */
    @Test
    void anArrowMovedToAnotherVertexLeavesTheOldOne() {
        GraphVertexRteEqJunct first = new GraphVertexRteEqJunct();
        GraphVertexRteEqJunct second = new GraphVertexRteEqJunct();
        GraphArrowRte arrow = new GraphArrowRte(new RSVar("flow"));
        arrow.setTail(first);
        arrow.setHead(first);
        arrow.setTail(second);
        arrow.setHead(second);

        assertEquals(0, first.getDegree());
        assertEquals(2, second.getDegree());
    }
}
