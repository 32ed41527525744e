package hec.clientapp.client;

public class LoginInfo
{
}
