package hec.clientapp.model;

public interface TrialRun
{
}
