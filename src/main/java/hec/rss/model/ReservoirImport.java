/*
 * Pairs one reservoir element with public lists of rule resolutions and of upstream, downstream,
 * state-variable and global-variable names.
 */
package hec.rss.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Import results for one reservoir; the lists start empty, never null.
 */
public class ReservoirImport
{
  public ReservoirElement element;
  public List<RuleResolution> ruleResolutions = new ArrayList<>();
  public List<String> upstreamNames = new ArrayList<>();
  public List<String> downstreamNames = new ArrayList<>();
  public List<String> stateVariableNames = new ArrayList<>();
  public List<String> globalVariableNames = new ArrayList<>();

  /**
   * Stores the element as given, without a null check.
   */
  public ReservoirImport(ReservoirElement element) {
    this.element = element;
  }
}
