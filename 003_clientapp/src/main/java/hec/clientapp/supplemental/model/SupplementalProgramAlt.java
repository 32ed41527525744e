package hec.clientapp.supplemental.model;

public class SupplementalProgramAlt extends hec.clientapp.model.Manager
{
}
